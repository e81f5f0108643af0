package com.velrator.utils.xml.oss;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Stand-in for the maker's XML utility, which can't be had: JAXP factories that keep external
 * DTDs and stylesheets out.
 */
public final class XmlProcessorFactory {

	private XmlProcessorFactory() {
	}

	/**
	 * @return a namespace-aware document builder that does not load a DOCTYPE's external DTD
	 * @throws ParserConfigurationException if the parser does not support these settings
	 */
	public static DocumentBuilder createDocumentBuilderIgnoringDOCTYPE() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, ""); //$NON-NLS-1$
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}

	/**
	 * @return a transformer factory that refuses external DTDs and stylesheets
	 * @throws TransformerConfigurationException if the factory does not support these settings
	 */
	public static TransformerFactory createTransformerFactoryWithErrorOnDOCTYPE() throws TransformerConfigurationException {
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, ""); //$NON-NLS-1$
		return factory;
	}
}

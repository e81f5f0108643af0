/*
 * Writes report sections as an indented UTF-8 XML document under a root element named report, and
 * can copy a bundled XSL stylesheet beside it. The constructor fixes the output path by appending
 * .xml; generateXml numbers the sections, lets each append its elements and record any extra
 * files, then serializes the DOM. A processing instruction links the XML to the stylesheet by file
 * name only, which works because both are written to the same folder. Paths of files written
 * without error collect in a list that callers read afterwards.
 */
package com.velrator.smc.report.common;

import com.velrator.smc.report.ReportPlugin;
import com.velrator.utils.xml.oss.XmlProcessorFactory;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

public class XMLGenerator
{
  public static final String STYLE_SHEET_FILE = "stylesheet.xsl";

  public static final String FILE_EXTENSION   = "xml";

  private Path               filePath;

  private String             fileName;

  private List<String>       generatedFiles;

  /**
   * Constructor
   *
   * @param filePath
   *          filePath
   */
  public XMLGenerator(String filePath)
  {
    this.filePath = Paths.get(filePath + "." + FILE_EXTENSION);
    // The path without the extension is handed to each section's export.
    this.fileName = filePath;
    generatedFiles = new ArrayList<>();
  }

  /**
   * Generate XML report
   *
   * @param mainSectionList
   *          mainSectionList
   * @param outputXsl
   *          whether the stylesheet is copied next to the XML file
   * @return a message if there any error occurred. null is returned for the success.
   */
  public String generateXml(List<SectionItem> mainSectionList, boolean outputXsl)
  {
    // Generate XML report
    try (Writer xmlWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getXmlFileToBeGenerated().toFile()), StandardCharsets.UTF_8)))
    {
      DocumentBuilder db = XmlProcessorFactory.createDocumentBuilderIgnoringDOCTYPE();
      Document doc = db.newDocument();

      // Only the bare file name goes into href, so a viewer resolves the stylesheet relative to
      // the XML file's own folder.
      ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + getXslFileToBeGenerated().getFileName().toString() + "\"");
      doc.appendChild(pi);
      Node root = doc.appendChild(doc.createElement("report"));

      // Section ids start at 1 and follow list order.
      int mainSectionCount = 1;
      for (SectionItem sectionItem : mainSectionList)
      {
        sectionItem.setTitleId(String.valueOf(mainSectionCount));

        // Sections may add the paths of files they write to generatedFiles.
        sectionItem.export(root, fileName, generatedFiles);

        mainSectionCount++;
      }

      TransformerFactory tFactory = XmlProcessorFactory.createTransformerFactoryWithErrorOnDOCTYPE();
      tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      Transformer transformer = tFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Sets a two-space indent; on its own, INDENT may not choose an indent width.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(new DOMSource(doc), new StreamResult(xmlWriter));
    }
    catch (ParserConfigurationException | TransformerException | IOException e)
    {
      ReportPlugin.logException(e);
      // The XML path is not recorded on failure, though the writer may already have created the
      // file.
      return e.getMessage();
    }
    // Runs only after try-with-resources has closed and flushed the writer without error.
    generatedFiles.add(getXmlFileToBeGenerated().toString());

    // copy stylesheet.xsl
    if (outputXsl)
    {
      // Copy stylesheet.xsl from the packaged JAR to the output folder
      try (InputStream stream = getClass().getResource("/res/" + STYLE_SHEET_FILE).openStream())
      {
        // Overwrites any stylesheet left by an earlier run.
        Files.copy(stream, getXslFileToBeGenerated(), StandardCopyOption.REPLACE_EXISTING);
      }
      catch (IOException e)
      {
        ReportPlugin.logException(e);
        return e.getMessage();
      }
      generatedFiles.add(getXslFileToBeGenerated().toString());
    }

    return null;
  }

  /**
   * Return generated file list
   *
   * @return generatedFiles
   */
  public List<String> getGeneratedFiles()
  {
    // A read-only view, so later additions still show through it.
    return Collections.unmodifiableList(generatedFiles);
  }

  private Path getXmlFileToBeGenerated()
  {
    // A relative path is resolved against the current working directory.
    return filePath.toAbsolutePath();
  }

  private Path getXslFileToBeGenerated()
  {
    // The stylesheet name takes the part of the XML file name before the first '_'
    return Paths.get(getXmlFileToBeGenerated().getParent().toString(), filePath.getFileName().toString().split("_")[0] + "_" + STYLE_SHEET_FILE);
  }
}

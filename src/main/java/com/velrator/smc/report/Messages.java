/*
 * Holds the dialog and report texts as public static strings that NLS fills from the
 * com.velrator.smc.report.messages properties bundle when the class loads; each field's name is
 * its key in that bundle.
 */
package com.velrator.smc.report;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS{

	/**
	 * Base name of the properties files; NLS picks the file matching the current locale.
	 */
	private static final String BUNDLE_NAME = "com.velrator.smc.report.messages"; //$NON-NLS-1$

	public static String PDFGenerator_Footer;
	public static String PDFGenerator_ProjectHeader;
	public static String ReportPage_Browse;
	public static String ReportPage_DialogTitle;
	public static String ReportPage_GenerateFiles;
	public static String ReportPage_Options;
	public static String ReportPage_OutputAsPdf;
	public static String ReportPage_OutputAsText;
	public static String ReportPage_OutputAsXml;
	public static String ReportPage_PrintAllSections;
	public static String ReportPage_PrintSpectificSections;
	public static String ReportPage_ReportFail;
	public static String ReportPage_SelectOutDestination;
	public static String ReportPage_SmartReport;
	public static String ReportPage_ConfirmOverwrite;
	public static String ReportPage_ConfirmOverwriteTitle;
	public static String ReportPage_SelectFont;
	public static String ReportItem_ProjectInfo;
	public static String ReportItem_ProjectName;
	public static String ReportItem_ProjectDate;
	public static String ReportItem_SystemSettings;
	public static String ReportItem_BoardSettings;
	public static String ReportItem_BoardPinInfo;
	public static String ReportItem_PinSettings;
	public static String ReportItem_PinNumber;
	public static String ReportItem_PinFunction;
	public static String FontDialog_Font;
	public static String FontDialog_JpPreview;
	public static String FontDialog_ShowRecommendedFont;

	static {
		// Runs once on class load, so the fields are set before other code reads them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}

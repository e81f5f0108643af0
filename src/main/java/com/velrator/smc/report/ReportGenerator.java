/*
 * Assembles one report from a project header section and the caller's section lists, then writes
 * it in each format the FileGenIndicator enables. The PDF, text and XML generators share a
 * timestamped base file name. Their error texts are merged into one message, and the files they
 * report are collected for getGeneratedFiles.
 */
package com.velrator.smc.report;

import com.velrator.smc.report.common.PDFGenerator;
import com.velrator.smc.report.common.SectionItem;
import com.velrator.smc.report.common.StringText;
import com.velrator.smc.report.common.TXTGenerator;
import com.velrator.smc.report.common.XMLGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class uses different reporters to generate report files in different output format.
 * Eventually a report file will include all the contents in this Report List.
 */
public class ReportGenerator {

	private List<List<SectionItem>> reportList;
	private String projectName;
	/**
	 * Insertion-ordered record of output files without duplicates; it is never cleared, so it
	 * grows across generateReport calls.
	 */
	private Set<String> generatedFiles;
	/**
	 * Font file and PostScript name are passed on only to the PDF generator.
	 */
	private String fontURI;
	private String fontPSName;
	private FileGenIndicator indicator;

	public ReportGenerator(FileGenIndicator indicator, List<List<SectionItem>> reportList, String projectName,
			String fontURI, String fontPSName) {
		this.reportList = reportList;
		this.projectName = projectName;
		this.generatedFiles = new LinkedHashSet<>();
		this.fontURI = fontURI;
		this.fontPSName = fontPSName;
		this.indicator = indicator;
	}

	/**
	 * Returns null when every enabled format succeeded or none is enabled; otherwise the failure
	 * texts joined by newlines in PDF, text, XML order. A failed format adds no files.
	 */
	public String generateReport(String outputFileName, String encodingID) {
		String errorMessage = null;
		ArrayList<SectionItem> mainSectionList = new ArrayList<SectionItem>();

		// add project section
		int i = 0;
		// The project section goes first; i then tracks the end of the list, so each addAll below
		// appends the sections in reportList order and null entries are skipped.
		SectionItem projectInfo = new SectionItem(Messages.ReportItem_ProjectInfo);
		projectInfo.addStringTextItem(new StringText(Messages.ReportItem_ProjectName + projectName));
		projectInfo.addStringTextItem(new StringText(Messages.ReportItem_ProjectDate + new SimpleDateFormat("yyyy.MM.dd").format(new Date())));
		mainSectionList.add(projectInfo);
		++i;

		// add other reports [0], [1] ...
		for (List<SectionItem> sectionList : reportList) {
			if (sectionList != null) {
				mainSectionList.addAll(i, sectionList);
				i += sectionList.size();
			}
		}

		// generate report
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()); //$NON-NLS-1$
		// E.g. outputFileName "report" gives "report_" followed by the yyyyMMdd_HHmmss stamp.
		String filename = outputFileName + "_" + timeStamp; //$NON-NLS-1$

		// generate pdf report
		if (indicator.isGeneratePdf()) {
			PDFGenerator pdf = new PDFGenerator(filename, this.fontURI, this.fontPSName);
			errorMessage = pdf.generatePdf(mainSectionList);
			if(errorMessage == null){
				generatedFiles.add(pdf.getOutputFileName());
			}
		}

		// generate txt report
		if (indicator.isGenerateTxt()) {
			TXTGenerator txt = new TXTGenerator(filename);
			String error = txt.generateTxt(mainSectionList, encodingID);
			if (error == null) {
				generatedFiles.addAll(txt.getGeneratedFiles());
			} else {
				errorMessage = errorMessage == null ? error : errorMessage + "\n" + error; //$NON-NLS-1$
			}
		}

		// generate xml report
		if (indicator.isGenerateXml()) {
			XMLGenerator xml = new XMLGenerator(filename);
			String error = xml.generateXml(mainSectionList, indicator.isGenerateXsl());
			if (error == null) {
				generatedFiles.addAll(xml.getGeneratedFiles());
			} else {
				errorMessage = errorMessage == null ? error : errorMessage + "\n" + error; //$NON-NLS-1$
			}
		}

		return errorMessage;
	}

	public List<String> getGeneratedFiles() {
		// Returns a fixed-size snapshot in generation order; later changes to the set don't reach
		// it.
		return Arrays.asList(generatedFiles.toArray(new String[this.generatedFiles.size()]));
	}
}

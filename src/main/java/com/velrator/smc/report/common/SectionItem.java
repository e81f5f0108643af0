package com.velrator.smc.report.common;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.report.pdf.item.property.TextProperty;
import com.velrator.smc.report.ReportPlugin;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent a section item consists of string, image and table
 *
 */
public class SectionItem {

	/**
	 * The title for this section
	 */
	@SuppressWarnings("nls")
	private String title;
	/**
	 * The title id of this section.
	 * For example: 1.1, 2, etc
	 */
	private String titleId;
	private List<SectionItem> subSections;
	private List<StringText> stringTexts;
	private List<TableX> tables;
	private List<ImageItem> images;
	/**
	 * This helps to decide the order of sub section
	 */
	private List<Sequence> sequences = new ArrayList<>();

	/**
	 * Section item
	 *
	 * @param title The section item title
	 */
	public SectionItem(String title) {
		this.title = title;
	}

	public void addSubSectionItem(SectionItem item) {
		if (subSections == null) {
			subSections = new ArrayList<>();
		}
		subSections.add(item);
		// Index is size - 1 because the item was just appended; setSubSections and the other
		// setters do not update sequences.
		sequences.add(new Sequence(SourceType.SECTION, subSections.size() - 1));
	}

	public void addStringTextItem(StringText item) {
		if (stringTexts == null) {
			stringTexts = new ArrayList<>();
		}
		stringTexts.add(item);
		sequences.add(new Sequence(SourceType.STRING, stringTexts.size() - 1));
	}

	public void addImageItem(ImageItem item) {
		if (images == null) {
			images = new ArrayList<>();
		}
		images.add(item);
		sequences.add(new Sequence(SourceType.IMAGE, images.size() - 1));
	}

	public void addTableItem(TableX item) {
		if (tables == null) {
			tables = new ArrayList<>();
		}
		tables.add(item);
		sequences.add(new Sequence(SourceType.TABLE, tables.size() - 1));
	}

	public List<ImageItem> getImages() {
		return images;
	}

	/**
	 * Print out this section to console
	 *
	 * @param pr
	 * @param parentTitle output file path (without extension) for images
	 * @param noOfTab time to create a tab
	 */
	@SuppressWarnings("nls")
	public void print(PrintWriter pr, String parentTitle, int noOfTab, List<String> generatedFiles) {
		StringText sectionTitle = new StringText(titleId + ". " + title);
		// Post-increment: the title uses the current indent and the section body is indented one
		// tab deeper.
		sectionTitle.print(pr, noOfTab++);

		// index for subsection
		int sectionIndex = 1;

		for (Sequence sq : sequences) {
			int index = sq.getSourceIndex();
			switch (sq.getSourceType()) {
			case IMAGE:
				try {
					// images are written to a file instead of printed
					if (parentTitle != null && generatedFiles != null) {
						String imagePath = getImageFilePath(parentTitle, index);
						images.get(index).write(imagePath);
						generatedFiles.add(imagePath +"." + ImageItem.FILE_EXTENSION);
					}
				} catch (IOException e) {
					ReportPlugin.logException(e);
				}
				break;
			case STRING:
				stringTexts.get(index).print(pr, noOfTab);
				pr.println("");
				break;
			case TABLE:
				tables.get(index).print(pr, noOfTab);
				pr.println("");
				break;

			case SECTION:
				// Subsection ids are set on each print, e.g. the second subsection of "2" gets
				// "2.2".
				subSections.get(index).setTitleId(titleId + "." + sectionIndex);
				subSections.get(index).print(pr, parentTitle, noOfTab, generatedFiles);
				pr.println("");
				sectionIndex++;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draw pdf file for this section item
	 *
	 * @param pdf
	 * @param coor
	 * @param sectionTitleTextPpt
	 */
	@SuppressWarnings("nls")
    public void draw(PDFCreator pdf, Coordinate coor, TextProperty sectionTitleTextPpt) {
		StringText sectionTitle = new StringText(titleId + ". " + title);
		sectionTitle.draw(pdf, coor, sectionTitleTextPpt);

		// index for subsection
		int sectionIndex = 1;

		for (Sequence sq : sequences) {
			int index = sq.getSourceIndex();
			// Each element, including the first, starts one element margin below the previous one.
			coor.setY(coor.getY() - ReportUtility.ELEMENT_MARGIN);
			switch (sq.getSourceType()) {
			case IMAGE:
				// leave room for one text line on the page with the image
				float heightToFill = 0;
				if(stringTexts != null && !stringTexts.isEmpty()){
					 // The line height of the property that StringText.draw gives a text, whether or
					 // not a text has been drawn yet.
					 heightToFill = new TextProperty(pdf.getFont(), 9.5f, Color.BLACK).getLineHeight();
				}
				// Maximum image height: the printable height minus 50 points, one text line, one
				// margin and 1 point, so the image and one line fit on a page.
				float maxImageHeight = pdf.getPrintableHeight() - 50 - heightToFill - ReportUtility.ELEMENT_MARGIN - 1;
				images.get(index).draw(pdf, coor, pdf.getPrintableWidth(), maxImageHeight);
				break;
			case STRING:
				stringTexts.get(index).draw(pdf, coor);
				break;
			case TABLE:
				tables.get(index).draw(pdf, coor);
				break;
			case SECTION:
				// Indent is added for the subsection and taken away afterwards, so nesting depth
				// sets the indent.
				coor.setX(coor.getX()+ReportUtility.ELEMENT_MARGIN);
				subSections.get(index).setTitleId(titleId + "." + sectionIndex);
				subSections.get(index).draw(pdf, coor, new TextProperty(pdf.getFont(), 13, Color.blue));
				sectionIndex++;
				coor.setX(coor.getX()-ReportUtility.ELEMENT_MARGIN);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Export this Section item to xml
	 *
	 * @param root main node for this section.
	 * @param parentTitle output file path (without extension) for images
	 */
	@SuppressWarnings("nls")
    public void export(Node root, String parentTitle, List<String> generatedFiles) {
		// Sections with unmapped titles, and everything under them, are left out of the XML.
		if(ReportUtility.SECTION_NAMES.get(title) == null){
			return;
		}

		Document doc = root.getOwnerDocument();
		// create section node
		Element section = doc.createElement(ReportUtility.SECTION_NAMES.get(title));
		root.appendChild(section);
		// create title node
		Element sectionTitle = doc.createElement("title");
		sectionTitle.setTextContent(titleId + ". " + title);
		section.appendChild(sectionTitle);

		// index for subsection
		int sectionIndex = 1;

		for (Sequence sq : sequences) {
			int index = sq.getSourceIndex();
			switch (sq.getSourceType()) {
			case IMAGE:
				try {
					if(parentTitle != null){
						String imagePath = getImageFilePath(parentTitle, index);
						images.get(index).write(imagePath);
						// Unlike print, generatedFiles must not be null here when parentTitle is
						// set.
						generatedFiles.add(imagePath +"." + ImageItem.FILE_EXTENSION);
						// The src uses only the file name, so the image must sit in the same
						// folder as the XML file.
						images.get(index).export(section, Paths.get(imagePath).getFileName().toString());
					}
				} catch (IOException e) {
					ReportPlugin.logException(e);
				}

				break;
			case STRING:
				stringTexts.get(index).export(section, null);
				break;
			case TABLE:
				tables.get(index).export(section, null);
				break;
			case SECTION:
				subSections.get(index).setTitleId(titleId + "." + sectionIndex);
				subSections.get(index).export(section, parentTitle, generatedFiles);
				sectionIndex++;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each image gets its own file, named after the section's number and the image's place in the
	 * section, e.g. "report_3_1" for the first image of section 3.
	 *
	 * @param parentTitle output file path (without extension)
	 * @param index the image's index in this section
	 * @return the image's file path without extension
	 */
	@SuppressWarnings("nls")
	private String getImageFilePath(String parentTitle, int index) {
		return parentTitle + "_" + titleId + "_" + (index + 1);
	}

	public void setImages(List<ImageItem> images) {
		this.images = images;
	}

	public List<SectionItem> getSubSections() {
		return subSections;
	}

	public void setSubSections(List<SectionItem> subSections) {
		this.subSections = subSections;
	}

	public List<StringText> getStringTexts() {
		return stringTexts;
	}

	public void setStringTexts(List<StringText> strings) {
		this.stringTexts = strings;
	}

	public List<TableX> getTables() {
		return tables;
	}

	public void setTables(List<TableX> tables) {
		this.tables = tables;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public List<Sequence> getSequences() {
		return sequences;
	}

	public void setSequences(List<Sequence> sequences) {
		this.sequences = sequences;
	}

}

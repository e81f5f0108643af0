package com.velrator.smc.report.common;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.report.pdf.item.PDFCell;
import com.velrator.report.pdf.item.PDFText;
import com.velrator.report.pdf.item.property.CellPaddingProperty;
import com.velrator.report.pdf.item.property.CellProperty;
import com.velrator.report.pdf.item.property.TextProperty;

import java.awt.Color;
import java.io.PrintWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent a text item
 *
 */
public class StringText implements BaseItem {

	private String content;

	private TextProperty textProperty;

	/**
	 * Text item
	 *
	 * @param line
	 */
	public StringText(String line) {
		this.content = line;
	}

	@Override
	public void draw(PDFCreator pdf, Coordinate coor) {
		draw(pdf, coor, new TextProperty(pdf.getFont(), 9.5f, Color.BLACK));
	}

	/**
	 * Draw string with following a specific text property
	 *
	 * @param pdf
	 * @param coor
	 * @param textTxtPpt
	 */
	public void draw(PDFCreator pdf, Coordinate coor, TextProperty textTxtPpt) {
		// Stores the property so that getTextProperty returns null until the text has been drawn
		// once.
		this.textProperty = textTxtPpt;
		CellProperty strCellPpt = new CellProperty(null, new CellPaddingProperty(2, 2, 2, 2), null, null);

		PDFCell txtCell = new PDFCell(strCellPpt);
		txtCell.addItem(new PDFText(this.textProperty, this.content));

		// Measures the cell at full printable width and moves to a new page if it would cross the
		// bottom margin.
		coor.setY(ReportUtility.normalizeY(pdf, txtCell.calDimension(pdf.getPrintableWidth()), coor));
		// Moves the coordinate below the drawn cell for the next item.
		coor.setY(pdf.putCell(coor, pdf.getPrintableWidth(), txtCell).getY());
	}

	/**
	 * Print out this text to console
	 *
	 * @param pr
	 * @param noOfTab Number of tab to create
	 */
	@SuppressWarnings("nls")
	@Override
	public void print(PrintWriter pr, int noOfTab) {
		StringBuilder tab = new StringBuilder("");
		// Empty lines get no indent, so no trailing tabs are printed.
		if (!content.isEmpty()) {
			for (int i = 0; i < noOfTab; i++) {
				tab.append("\t");
			}
		}
		pr.println(tab.append(this.content));
	}

	/**
	 * Export text for this item
	 *
	 * @param root
	 * @param docTitle unused variable
	 */
	@SuppressWarnings("nls")
    @Override
	public void export(Node root, String docTitle) {
		Document doc = root.getOwnerDocument();
		// create paragraph node
		Element para = doc.createElement("paragraph");
		para.setTextContent(content);
		root.appendChild(para);
	}

	public String getContent() {
		return content;
	}

	public TextProperty getTextProperty() {
		return textProperty;
	}

	public void setContent(String content) {
		this.content = content;
	}

}

package com.velrator.smc.report.common;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.PDFCreator;

import java.io.PrintWriter;

import org.w3c.dom.Node;

/**
 * Represent a basic item which is printed out to console or drawing to pdf
 *
 */
public interface BaseItem {

	/**
	 * Draw item to pdf document
	 */
	void draw(PDFCreator pdf, Coordinate coor);

	/**
	 * Print out the item to console
	 * @param numberOfTabs The number of tabs used to indent.
	 */
	void print(PrintWriter pr, int numberOfTabs);

	/**
	 * Export this item to xml.
	 * @param parent main node for this item.
	 * @param arg item specific argument, e.g. the image file path.
	 */
	void export(Node parent, String arg);
}

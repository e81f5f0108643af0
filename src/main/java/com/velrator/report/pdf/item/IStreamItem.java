package com.velrator.report.pdf.item;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * Descibe an item whose details can be written into {@link PDPageContentStream}.
 */
public interface IStreamItem {
	/**
	 * Write item details into {@link PDPageContentStream}.
	 * @param contents Content stream of the hosting page.
	 * @throws IOException If writing to the stream fails.
	 */
	void draw(PDPageContentStream contents) throws IOException;
}

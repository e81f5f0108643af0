package com.velrator.report.pdf.item;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * Rect wrapper to store only necessary information that is specific to the hosting PDPage.
 */
public class StreamRect implements IStreamItem
{
	PDFRect rect;
	
	public StreamRect(PDFRect rect)
	{
		this.rect = rect;
	}

	@Override
	public void draw(PDPageContentStream contents) throws IOException
	{
		// Sets the fill color on the shared stream; it stays in effect for later fills.
		contents.setNonStrokingColor(rect.getColor());
		// The position is the bottom left corner of this block on its page.
		contents.addRect(rect.getPosition().getX(), rect.getPosition().getY(), rect.calDimension().getX(), rect.calDimension().getY());
		contents.fill();
	}
}

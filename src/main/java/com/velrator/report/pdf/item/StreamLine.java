package com.velrator.report.pdf.item;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * Line wrapper to store only necessary information that is specific to the hosting PDPage.
 */
public class StreamLine implements IStreamItem
{
	PDFLine line;
	
	StreamLine(PDFLine line)
	{
		this.line = line;
	}

	@Override
	public void draw(PDPageContentStream contents) throws IOException
	{
		// Color and width are set on the shared stream and stay in effect for whatever is drawn
		// after.
		contents.setStrokingColor(line.getLineProperty().getColor());
		contents.setLineWidth(line.getLineProperty().getWidth());
		// Start and end are taken through accessors that return copies, so drawing cannot move the
		// line.
		contents.moveTo(line.getLineStart().getX(), line.getLineStart().getY());
		contents.lineTo(line.getLineEnd().getX(), line.getLineEnd().getY());
		contents.stroke();
	}
}

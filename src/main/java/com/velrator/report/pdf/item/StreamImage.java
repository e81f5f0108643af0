package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Coordinate;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Image wrapper to store only necessary information that is specific to the hosting PDPage.
 */
public class StreamImage implements IStreamItem
{
	private Coordinate coordinate;
	private PDImageXObject image;
	private float width;
	private float height;
	
	/**
	 * Creates a {@link PDImageXObject} from the image of the given {@link PDFImage}.
	 * If the creation fails, no image is stored.
	 * @param coordinate It is the bottom left part of the image.
	 * @param document An instance of {@link PDDocument}
	 * @param pdfImage An instance of {@link PDFImage} prototype.
	 */
	public StreamImage(Coordinate coordinate, PDDocument document, PDFImage pdfImage)
	{
		this.coordinate = coordinate;
		// The size is taken when this object is built, so scaleImageWithin must be called before
		// that.
		this.width = pdfImage.calDimension().getX();
		this.height = pdfImage.calDimension().getY();
		
		try
		{
			this.image = LosslessFactory.createFromImage(document, pdfImage.getBufferedImage());
		}
		catch (IOException e)
		{
			// On failure image stays null, and draw then hands a null image to the content stream.
			this.image = null;
		}
	}
	
	public PDImageXObject getImage()
	{
		return image;
	}
	
	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}



	@Override
	public void draw(PDPageContentStream contents) throws IOException
	{
		// The coordinate is the bottom left corner, because PDF y values grow upward.
		contents.drawImage(image, coordinate.getX(), coordinate.getY(), width, height);
	}
}

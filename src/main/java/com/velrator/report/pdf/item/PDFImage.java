/*
 * Gives a buffered image its size in points for layout: pixel counts times SCALE_FACTOR, unless
 * scaleImageWithin has stored a smaller size that keeps the aspect ratio. The width hint is
 * ignored, and getDimension recomputes the size rather than caching it.
 */
package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Dimension;

import java.awt.image.BufferedImage;

/**
 * Image item backed by a {@link BufferedImage}, sized by a fixed DPI scale factor
 * unless scaled down with {@link PDFImage#scaleImageWithin(float, float)}.<br>
 */
public class PDFImage implements IPdfItem
{
	private BufferedImage bufferedImage;
	private float scaledWidth;
	private float scaledHeight;
	private static final float IMAGE_DPI = 300.0f;	// TODO: CHANGE DEFAULT DPI IF NECESSARY
	// POINTS PER PIXEL AT IMAGE_DPI (72 / 300)
	public static final float SCALE_FACTOR = 0.24000001f;
	
	public PDFImage(BufferedImage bufferedImage)
	{
		this.bufferedImage = bufferedImage;
		// Non-positive values mean no scaled size is set, so calDimension falls back to the
		// pixel-based size.
		scaledWidth = -1.0f;
		scaledHeight = -1.0f;
	}

	@Override
	public Dimension calDimension(float wHint)
	{
		return calDimension();
	}
	
	public Dimension calDimension()
	{
		if(scaledWidth > 0.0f && scaledHeight > 0.0f)
			return new Dimension(scaledWidth, scaledHeight);
		else
			return new Dimension(bufferedImage.getWidth() * SCALE_FACTOR, bufferedImage.getHeight() * SCALE_FACTOR);
	}
	@Override
	public Dimension getDimension()
	{
		return calDimension();
	}
	
	public void scaleImageWithin(float width, float height)
	{
		Dimension dim = this.calDimension();
		
		float excessWidth = dim.getX() - width;
		float excessHeight = dim.getY() - height;
		float aspectRatio = dim.getX() / dim.getY();
		
		if(excessWidth <= 0 && excessHeight <= 0)
		{	 
			return;
		}
		else if(excessWidth > 0 && excessWidth / width >= excessHeight / height)
		{
			scaledWidth = width;
			scaledHeight = width / aspectRatio;
		}
		else
		{
			scaledWidth = height * aspectRatio;
			scaledHeight = height;
		}
	}
	
	public BufferedImage getBufferedImage()
	{
		return bufferedImage;
	}
}

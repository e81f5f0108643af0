package com.velrator.smc.report.common;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.report.pdf.item.PDFImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represent an image item
 *
 */
public class ImageItem implements BaseItem {

	private BufferedImage bufferImage;
	private PDFImage pdfImage;
	/** used as the alternative text of the image */
	private String name;
	@SuppressWarnings("nls")
	public static final String FILE_EXTENSION = "png";

	/**
	 * Image item
	 *
	 * @param image An image object
	 */
	public ImageItem(BufferedImage image) {
		this.bufferImage = image;
		this.pdfImage = new PDFImage(this.bufferImage);
		this.name = ""; //$NON-NLS-1$
	}

	/**
	 * Image item
	 *
	 * @param image An image object
	 * @param name The image's name
	 */
	public ImageItem(BufferedImage image, String name) {
		this.bufferImage = image;
		this.pdfImage = new PDFImage(this.bufferImage);
		this.name = name;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void draw(PDFCreator pdf, Coordinate coor) {
		Coordinate newCoor = new Coordinate(coor);
		// Centres the image horizontally: the left offset is half the printable width the image
		// leaves unused.
		newCoor.setX(newCoor.getX() + (pdf.getPrintableWidth() - pdfImage.calDimension().getX()) / 2);
		// Moves the image to the next page if it would not fit above the bottom margin.
		newCoor.setY(ReportUtility.normalizeY(pdf, pdfImage.getDimension(), newCoor));

		// Moves the caller's coordinate below the image so the next item starts after it.
		coor.setY(pdf.putImage(newCoor, pdfImage).getY());
	}

	/**
	 * Scale image to within size then draw
	 *
	 * @param pdf
	 * @param coor
	 * @param maxWidth
	 * @param maxHeight
	 */
	public void draw(PDFCreator pdf, Coordinate coor, float maxWidth, float maxHeight) {
		// This scales the shared PDFImage in place, so later draws of this item use the scaled
		// size.
		this.pdfImage.scaleImageWithin(maxWidth, maxHeight);
		draw(pdf, coor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void print(PrintWriter pr, int noOfTab) {
		// Do not print images
	}

	/**
	 * Export this image as an img node
	 * @param root parent node of the image
	 * @param subFolder image file path without extension
	 */
	@Override
	@SuppressWarnings("nls")
	public void export(Node root, String subFolder) {
		Document doc = root.getOwnerDocument();
		Element image = doc.createElement("img");
		// Backslash separators on Windows become "/" so the src is a valid relative reference.
		image.setAttribute("src", (subFolder + "." + FILE_EXTENSION).replace(File.separator, "/"));
		image.setAttribute("alt", name);
		root.appendChild(image);
	}

	public void write(String filePath) throws IOException {
		// filePath is given without an extension; "png" is added here, matching the src written by
		// export.
		ImageIO.write(bufferImage, "png", new File(filePath + "." + FILE_EXTENSION));
	}

}

/*
 * Tests the PDF layout code against a PDFCreator that writes to a temp file, set up with the
 * Liberation Sans Regular font before each test and closed after it. The tests check how
 * coordinates past a page's bottom move to later pages, and how text wraps and drops characters
 * the font cannot show. They check how lines and rectangles split at page edges, and how images
 * scale and sit in padded cells. They also check that a row measures the same before and after
 * calDimension, and that a header with an image and the page marker reaches the written file.
 */
package com.velrator.report.pdf.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.Dimension;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.report.pdf.creator.Point;
import com.velrator.report.pdf.item.property.CellPaddingProperty;
import com.velrator.report.pdf.item.property.CellProperty;
import com.velrator.report.pdf.item.property.CellProperty.CellAlign;
import com.velrator.report.pdf.item.property.LineProperty;
import com.velrator.report.pdf.item.property.TextProperty;
import com.velrator.smc.report.Host;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import javafx.util.Pair;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfLayoutTest {

	@TempDir
	Path dir;

	private PDFCreator pdf;

	@BeforeEach
	void createPdf() throws Exception {
		pdf = new PDFCreator(dir.resolve("layout.pdf").toFile());
		// The font file's URI is resolved by Host from the font maps. The stream is closed once
		// setFont returns.
		try (InputStream font = new URI(Host.fontUri("Liberation Sans Regular")).toURL().openStream()) {
			pdf.setFont(font);
		}
	}

	@AfterEach
	void closePdf() throws IOException {
		pdf.close();
	}

	/**
	 * Both values are compared within 0.01 because the layout works in float.
	 */
	private static void assertAt(float x, float y, Point point) {
		assertEquals(x, point.getX(), 0.01f);
		assertEquals(y, point.getY(), 0.01f);
	}

	@Test
	void yBelowAPageBottomLandsOnALaterPage() {
		Pair<Integer, Coordinate> first = pdf.getAppropriatePage(new Coordinate(50, 100));
		assertEquals(1, first.getKey());
		assertAt(50, 100, first.getValue());
		assertEquals(1, pdf.getPageNum());

		// A Y exactly on the page bottom already counts as off the page, so it moves to page 2 at
		// the page top.
		Pair<Integer, Coordinate> onBottom = pdf.getAppropriatePage(new Coordinate(50, pdf.getPageBottom()));
		assertEquals(2, onBottom.getKey());
		assertAt(50, pdf.getPageTop(), onBottom.getValue());

		// A Y one page height plus 100 below zero is asserted to land on page 3 at pageHeight -
		// 100. The creator's page count must grow to 3 as well.
		Pair<Integer, Coordinate> third = pdf.getAppropriatePage(new Coordinate(50, -pdf.getPageHeight() - 100));
		assertEquals(3, third.getKey());
		assertAt(50, pdf.getPageHeight() - 100, third.getValue());
		assertEquals(3, pdf.getPageNum());
	}

	@Test
	void textWrapsWithinTheWidthAndDropsWhatTheFontCannotShow() throws IOException {
		TextProperty property = new TextProperty(pdf.getFont(), 10, Color.BLACK, 1f, ' ', '/');
		String words = "alpha beta/gamma delta epsilon zeta";
		// The limit is the width of "alpha beta/ga", so every wrapped line must be narrower than
		// that. The test also asserts more than two lines, no non-space characters lost, and
		// "alpha" alone on the first line.
		float width = property.getStringWidth("alpha beta/ga");
		PDFText text = new PDFText(property, words);
		float height = text.calDimension(width).getY();
		List<String> lines = text.getWrappedText();
		assertTrue(lines.size() > 2);
		lines.forEach(line -> assertTrue(property.getStringWidth(line) < width, line));
		assertEquals(words.replace(" ", ""), String.join("", lines).replace(" ", ""));
		assertEquals("alpha", lines.get(0), "a space, the first break character, wins over '/'");
		// The height counts ascent plus descent once and one line height for each further line;
		// for example, 4 lines give 3 line heights plus ascent and descent.
		assertEquals((lines.size() - 1) * property.getLineHeight() + property.getAscent() + property.getDecent(), height, 0.01f);

		// A word with no break character is cut inside the word: at the width of five letters it
		// yields at least 4 pieces that join back to the whole word.
		PDFText unbroken = new PDFText(property, "abcdefghijklmnop");
		unbroken.doWrapText(property.getStringWidth("abcde"));
		assertEquals("abcdefghijklmnop", String.join("", unbroken.getWrappedText()));
		assertTrue(unbroken.getWrappedText().size() >= 4);

		// A character that Liberation Sans cannot show is replaced by a space.
		assertEquals("a b", new PDFText(property, "a\u4e00b").getText());
	}

	@Test
	void linesAndRectsAreCutAtPageBoundaries() {
		// The line runs from y=100 down to y=-100, so it splits in two. The first segment ends at
		// x=100 on the page bottom. The second starts at the next page's top and ends at
		// pageHeight - 100.
		List<StreamLine> segments = new PDFLine(0, 100, 200, -100, new LineProperty(Color.BLACK, 1)).toLineSegments(pdf);
		assertEquals(2, segments.size());
		assertAt(0, 100, segments.get(0).line.getLineStart());
		assertAt(100, pdf.getPageBottom(), segments.get(0).line.getLineEnd());
		assertAt(100, pdf.getPageTop(), segments.get(1).line.getLineStart());
		assertAt(200, pdf.getPageHeight() - 100, segments.get(1).line.getLineEnd());

		// A rectangle at y=100, 200 plus one page height tall, yields three blocks. The first is
		// 100 high and placed at the page bottom. The second is a full page high. The third is 100
		// high and placed at pageHeight - 100.
		List<StreamRect> blocks = new PDFRect(new Coordinate(50, 100), new com.velrator.report.pdf.creator.Dimension(100, 200 + pdf.getPageHeight()), Color.RED).toBlocks(pdf);
		assertEquals(3, blocks.size());
		assertAt(50, pdf.getPageBottom(), blocks.get(0).rect.getPosition());
		assertAt(100, 100, blocks.get(0).rect.getDimension());
		assertAt(100, pdf.getPageHeight(), blocks.get(1).rect.getDimension());
		assertAt(50, pdf.getPageHeight() - 100, blocks.get(2).rect.getPosition());
		assertAt(100, 100, blocks.get(2).rect.getDimension());
	}

	@Test
	void theLowerCoordinateOrOnOneLineTheLeftOneIsClosestToTheOrigin() {
		// For a horizontal line the left end is returned. Otherwise compareCoordinate returns the
		// point with the lower y, here (200, 50).
		assertAt(0, 100, pdf.putLine(new PDFLine(0, 100, 200, 100, new LineProperty(Color.BLACK, 1))));
		assertAt(200, 50, new Coordinate(0, 100).compareCoordinate(new Coordinate(200, 50)));
	}

	@Test
	void imagesShrinkToFitAndCellsKeepTheirPaddingAndBorders() {
		PDFImage wide = new PDFImage(new BufferedImage(1000, 250, BufferedImage.TYPE_INT_RGB));
		// A 1000x250 image bounded by 150 by 10 is limited by the height: keeping the 4:1 ratio
		// gives 40 by 10.
		wide.scaleImageWithin(150, 10);
		assertAt(40, 10, wide.calDimension());

		PDFImage image = new PDFImage(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB));
		float side = image.calDimension().getX();
		// From the assertions below, 10 is the left padding and 4 the right.
		CellPaddingProperty padding = new CellPaddingProperty(0, 4, 0, 10);
		// Each call returns the x just past the image. Aligned left, that is 50 + 10 + side.
		// Aligned right, it is the cell's right edge less padding, 50 + 200 - 4. Centred in the
		// padded span 60 to 246, the image ends at 153 + side/2.
		assertEquals(50 + 10 + side, pdf.putImage(new Coordinate(50, 700), 200, new CellProperty(null, padding, null, CellAlign.ALIGN_LEFT), image).getX(), 0.01f);
		assertEquals(50 + 200 - 4, pdf.putImage(new Coordinate(50, 700), 200, new CellProperty(null, padding, null, CellAlign.ALIGN_RIGHT), image).getX(), 0.01f);
		assertEquals(50 + 3 + (200 + side) / 2, pdf.putImage(new Coordinate(50, 700), 200, new CellProperty(null, padding, null, CellAlign.ALIGN_CENTRE), image).getX(), 0.01f);

		assertNotNull(new PDFCell(PDFCell.CellType.BORDER_CENTER).getCellProperty().getCellBorder(), "a border preset draws a border");
		assertNull(new PDFCell(PDFCell.CellType.PLAIN).getCellProperty().getCellBorder());
	}

	@Test
	void aRowMeasuresTheSameEachTimeAndBeforeItIsMeasured() {
		TextProperty property = new TextProperty(pdf.getFont(), 10, Color.BLACK);
		// Column widths 100 and 50 make the row 150 wide. getDimension is read before calDimension
		// has been called and must already hold this size.
		PDFRowBuilder row = new PDFRowBuilder(new Float[] { 100f, 50f }, new PDFCell(new CellProperty(null, null, null)).addItem(new PDFText(property, "a")),
				new PDFCell(new CellProperty(null, null, null)).addItem(new PDFText(property, "b")));
		Dimension size = row.getDimension();
		assertTrue(size.getY() > 0);
		assertAt(150, size.getY(), size);
		// calDimension is called twice to show that measuring again leaves the size unchanged.
		row.calDimension();
		assertAt(150, size.getY(), row.calDimension());
	}

	@Test
	void aHeaderCanCarryAnImage() throws IOException {
		PDFCell header = new PDFCell(PDFCell.CellType.PLAIN);
		header.addItem(new PDFImage(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB)));
		// The page marker in the header text must come out as the page number, so page 1 reads
		// "page 1".
		header.addItem(new PDFText(new TextProperty(pdf.getFont(), 10), "page " + PDFCreator.CURR_PAGE_MARKER));
		pdf.putBorderItem(header, pdf.getPrintableWidth(), PDFCreator.BorderType.HEADER);
		pdf.draw();
		// The creator is closed here so the file is complete before PDFBox reads it; the AfterEach
		// close still runs afterwards.
		pdf.close();
		try (PDDocument doc = PDDocument.load(dir.resolve("layout.pdf").toFile())) {
			// At least one XObject on the first page shows that the header image was drawn.
			Iterable<COSName> images = doc.getPage(0).getResources().getXObjectNames();
			assertTrue(images.iterator().hasNext());
			assertTrue(new org.apache.pdfbox.text.PDFTextStripper().getText(doc).contains("page 1"));
		}
	}
}

package com.velrator.report.pdf.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.report.pdf.creator.Point;
import com.velrator.report.pdf.item.property.LineProperty;
import com.velrator.report.pdf.item.property.TextProperty;
import com.velrator.smc.report.Host;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import javafx.util.Pair;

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
		try (InputStream font = new URI(Host.fontUri("Liberation Sans Regular")).toURL().openStream()) {
			pdf.setFont(font);
		}
	}

	@AfterEach
	void closePdf() throws IOException {
		pdf.close();
	}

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

		Pair<Integer, Coordinate> onBottom = pdf.getAppropriatePage(new Coordinate(50, pdf.getPageBottom()));
		assertEquals(2, onBottom.getKey());
		assertAt(50, pdf.getPageTop(), onBottom.getValue());

		Pair<Integer, Coordinate> third = pdf.getAppropriatePage(new Coordinate(50, -pdf.getPageHeight() - 100));
		assertEquals(3, third.getKey());
		assertAt(50, pdf.getPageHeight() - 100, third.getValue());
		assertEquals(3, pdf.getPageNum());
	}

	@Test
	void textWrapsWithinTheWidthAndDropsWhatTheFontCannotShow() throws IOException {
		TextProperty property = new TextProperty(pdf.getFont(), 10, Color.BLACK, 1f, ' ', '/');
		String words = "alpha beta/gamma delta epsilon zeta";
		float width = property.getStringWidth("alpha beta/ga");
		PDFText text = new PDFText(property, words);
		float height = text.calDimension(width).getY();
		List<String> lines = text.getWrappedText();
		assertTrue(lines.size() > 2);
		lines.forEach(line -> assertTrue(property.getStringWidth(line) < width, line));
		assertEquals(words.replace(" ", ""), String.join("", lines).replace(" ", ""));
		assertEquals("alpha", lines.get(0), "a space, the first break character, wins over '/'");
		assertEquals((lines.size() - 1) * property.getLineHeight() + property.getAscent() + property.getDecent(), height, 0.01f);

		PDFText unbroken = new PDFText(property, "abcdefghijklmnop");
		unbroken.doWrapText(property.getStringWidth("abcde"));
		assertEquals("abcdefghijklmnop", String.join("", unbroken.getWrappedText()));
		assertTrue(unbroken.getWrappedText().size() >= 4);

		assertEquals("a b", new PDFText(property, "a\u4e00b").getText());
	}

	@Test
	void linesAndRectsAreCutAtPageBoundaries() {
		List<StreamLine> segments = new PDFLine(0, 100, 200, -100, new LineProperty(Color.BLACK, 1)).toLineSegments(pdf);
		assertEquals(2, segments.size());
		assertAt(0, 100, segments.get(0).line.getLineStart());
		assertAt(100, pdf.getPageBottom(), segments.get(0).line.getLineEnd());
		assertAt(100, pdf.getPageTop(), segments.get(1).line.getLineStart());
		assertAt(200, pdf.getPageHeight() - 100, segments.get(1).line.getLineEnd());

		List<StreamRect> blocks = new PDFRect(new Coordinate(50, 100), new com.velrator.report.pdf.creator.Dimension(100, 200 + pdf.getPageHeight()), Color.RED).toBlocks(pdf);
		assertEquals(3, blocks.size());
		assertAt(50, pdf.getPageBottom(), blocks.get(0).rect.getPosition());
		assertAt(100, 100, blocks.get(0).rect.getDimension());
		assertAt(100, pdf.getPageHeight(), blocks.get(1).rect.getDimension());
		assertAt(50, pdf.getPageHeight() - 100, blocks.get(2).rect.getPosition());
		assertAt(100, 100, blocks.get(2).rect.getDimension());
	}
}

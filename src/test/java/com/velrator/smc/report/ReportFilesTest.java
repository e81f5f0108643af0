/*
 * Drives the PDF, text and XML generators and ReportGenerator over small section trees written
 * into a temporary folder, then reads the results back. PDFBox supplies page text, rotation and
 * rendered pixels, the text file is compared character for character, and the XML is queried with
 * XPath. Helpers build tables whose first column is 'Pin Number', render PDFs with the default
 * font and its mapping from Host, and create a ReportGenerator for a project named 'demo'.
 */
package com.velrator.smc.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.smc.report.common.CellData;
import com.velrator.smc.report.common.Column;
import com.velrator.smc.report.common.ImageItem;
import com.velrator.smc.report.common.PDFGenerator;
import com.velrator.smc.report.common.SectionItem;
import com.velrator.smc.report.common.StringText;
import com.velrator.smc.report.common.TXTGenerator;
import com.velrator.smc.report.common.TableX;
import com.velrator.smc.report.common.XMLGenerator;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class ReportFilesTest {

	/**
	 * Used as the key for both Host.fontUri and the first font map, so the generator and the
	 * mapping name the same font.
	 */
	private static final String FONT = "Liberation Sans Regular";

	@TempDir
	Path dir;

	/**
	 * The table is titled 'Pin List', its first header is 'Pin Number' and its cells read
	 * r<row>c<column>, with rows keyed from 0, so table(2, 90) ends with cell r89c1.
	 */
	private static TableX table(int columns, int rows) {
		List<Column> headers = new ArrayList<>();
		for (int c = 0; c < columns; c++) {
			headers.add(new Column(c == 0 ? "Pin Number" : "Column " + c));
		}
		Map<Integer, List<CellData>> cells = new HashMap<>();
		for (int r = 0; r < rows; r++) {
			List<CellData> row = new ArrayList<>();
			for (int c = 0; c < columns; c++) {
				row.add(new CellData("r" + r + "c" + c));
			}
			cells.put(r, row);
		}
		return new TableX(headers, cells, "Pin List");
	}

	private PDDocument pdf(SectionItem... sections) throws Exception {
		return pdf(Host.fontUri(FONT), sections);
	}

	private PDDocument pdf(String fontUri, SectionItem... sections) throws Exception {
		// A null result from generatePdf means success, and getOutputFileName names the file it
		// wrote, which is loaded back for checking.
		PDFGenerator generator = new PDFGenerator(dir.resolve("report").toString(), fontUri, Host.FONT_MAPS.get(0).get(FONT));
		assertNull(generator.generatePdf(Arrays.asList(sections)));
		return PDDocument.load(new File(generator.getOutputFileName()));
	}

	private static ReportGenerator generator(FileGenIndicator indicator, List<List<SectionItem>> sections) {
		return new ReportGenerator(indicator, sections, "demo", Host.fontUri(FONT), Host.FONT_MAPS.get(0).get(FONT));
	}

	private static String text(PDDocument doc, int page) throws Exception {
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setStartPage(page);
		stripper.setEndPage(page);
		return stripper.getText(doc);
	}

	@Test
	void pdfPagesCarryHeaderFooterAndTheTablesHeaderRow() throws Exception {
		SectionItem section = new SectionItem("Pins");
		section.addStringTextItem(new StringText("Pins in use"));
		// Ninety rows do not fit on one page, so the table must break and repeat its header row on
		// every page.
		section.addTableItem(table(2, 90));
		try (PDDocument doc = pdf(section)) {
			int pages = doc.getNumberOfPages();
			assertTrue(pages >= 2);
			assertEquals(0, doc.getPage(0).getRotation());
			assertTrue(text(doc, 1).contains("1. Pins"));
			for (int page = 1; page <= pages; page++) {
				String text = text(doc, page);
				assertTrue(text.contains(Messages.PDFGenerator_ProjectHeader), text);
				// Each footer carries the page number and the total after the Messages text, e.g.
				// '2 of 3' on the second of three pages.
				assertTrue(text.contains(Messages.PDFGenerator_Footer + " " + page + " of " + pages), text);
				assertTrue(text.contains("Pin Number"), "header row on page " + page);
			}
			assertTrue(text(doc, pages).contains("r89c1"));
		}
	}

	@Test
	void moreThanTenColumnsTurnThePagesToLandscape() throws Exception {
		SectionItem wide = new SectionItem("Wide");
		// Eleven columns rotate the page to 90 degrees while ten stay at 0, which fixes the
		// boundary at more than ten.
		wide.addTableItem(table(11, 1));
		try (PDDocument doc = pdf(wide)) {
			assertEquals(90, doc.getPage(0).getRotation());
		}
		SectionItem ten = new SectionItem("Ten");
		ten.addTableItem(table(10, 1));
		try (PDDocument doc = pdf(ten)) {
			assertEquals(0, doc.getPage(0).getRotation());
		}
	}

	private static int[] pixels(PDDocument doc) throws Exception {
		// Renders the first page at scale 1 in RGB and returns its raw pixel ints for an exact
		// comparison.
		return ((DataBufferInt) new PDFRenderer(doc).renderImage(0, 1, ImageType.RGB).getRaster().getDataBuffer()).getData();
	}

	@Test
	void aFontFromACollectionAndShortRowsArePrinted() throws Exception {
		// the default font as the one font of a TrueType collection: its header, then the font
		// with its table offsets moved past that header
		byte[] font = Files.readAllBytes(Path.of(new URI(Host.fontUri(FONT))));
		// The collection header is the 'ttcf' tag, version 0x10000, a count of one font and that
		// font's offset 16, so the font data starts at byte 16.
		ByteBuffer collection = ByteBuffer.allocate(16 + font.length).put("ttcf".getBytes(StandardCharsets.US_ASCII)).putInt(0x10000).putInt(1).putInt(16).put(font);
		// The font's table count sits at its own byte 4, which is byte 20 here; each 16-byte table
		// record starts at font byte 12 and holds its offset at byte 8, hence 16 + 12 + 8 = 36.
		for (int table = 0; table < collection.getShort(20); table++) {
			// Table offsets count from the start of the file, so each one grows by the 16-byte
			// header placed in front of the font.
			collection.putInt(36 + 16 * table, collection.getInt(36 + 16 * table) + 16);
		}
		Path ttc = Files.write(dir.resolve("sans.ttc"), collection.array());
		SectionItem section = new SectionItem("Collection");
		section.addStringTextItem(new StringText("set in a collection's font"));
		try (PDDocument doc = pdf(ttc.toUri().toString(), section)) {
			assertTrue(text(doc, 1).contains("set in a collection's font"));
		}

		SectionItem shortRow = new SectionItem("Rows");
		shortRow.addTableItem(new TableX(List.of(new Column("A"), new Column("B")), Map.of(0, List.of(new CellData("a"), new CellData("b")), 1, List.of(new CellData("c"))), "t"));
		SectionItem fullRow = new SectionItem("Rows");
		// This is the same table with the missing cell given as empty text, so both renderings
		// must give identical pixels.
		fullRow.addTableItem(new TableX(List.of(new Column("A"), new Column("B")), Map.of(0, List.of(new CellData("a"), new CellData("b")), 1, List.of(new CellData("c"), new CellData(""))), "t"));
		int[] full;
		try (PDDocument doc = pdf(fullRow)) {
			full = pixels(doc);
		}
		try (PDDocument doc = pdf(shortRow)) {
			assertArrayEquals(full, pixels(doc), "a short row gets its empty cells");
		}
	}

	@Test
	void imageBeforeTheFirstTextIsDrawn() throws Exception {
		SectionItem section = new SectionItem("Board");
		// The text is looked for on the last page, because the large image may push it onto a new
		// one.
		section.addImageItem(new ImageItem(new BufferedImage(4000, 5000, BufferedImage.TYPE_INT_RGB), "board"));
		section.addStringTextItem(new StringText("after the image"));
		try (PDDocument doc = pdf(section)) {
			assertTrue(text(doc, doc.getNumberOfPages()).contains("after the image"));
		}
	}

	@Test
	void textFileNumbersAndIndentsSectionsAndWritesImages() throws Exception {
		SectionItem a = new SectionItem("A");
		a.addStringTextItem(new StringText("line"));
		SectionItem b = new SectionItem("B");
		SectionItem c = new SectionItem("C");
		c.addTableItem(table(2, 1));
		c.addImageItem(new ImageItem(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB)));
		b.addSubSectionItem(c);
		String base = dir.resolve("report").toString();
		TXTGenerator txt = new TXTGenerator(base);
		// Reading the file back as UTF-16 shows that the charset name given here is the one used
		// for writing.
		assertNull(txt.generateTxt(List.of(a, b), "UTF-16"));
		// Sections are numbered 1., 2. and 2.1. and indented one tab per level, table cells are
		// separated by tabs, the empty section B still gets its heading, and C's image leaves no
		// text behind.
		assertEquals("\n1. A\n\tline\n\n2. B\n\t2.1. C\n\t\tPin Number\tColumn 1\n\t\tr0c0\tr0c1\n\n\n",
				Files.readString(Path.of(base + ".txt"), StandardCharsets.UTF_16));
		// The image file sits beside the text file and is named from the base, the section number
		// 2.1 and its index 1 within that section.
		assertEquals(List.of(base + ".txt", base + "_2.1_1.png"), txt.getGeneratedFiles());
		assertTrue(Files.size(Path.of(base + "_2.1_1.png")) > 0);

		// An unknown charset name and a write to a full device both give a non-null result instead
		// of an exception.
		assertNotNull(new TXTGenerator(base).generateTxt(List.of(a), "NO-SUCH-ENCODING"));
		Files.createSymbolicLink(dir.resolve("full.txt"), Path.of("/dev/full"));
		assertNotNull(new TXTGenerator(dir.resolve("full").toString()).generateTxt(List.of(a), "UTF-8"), "a full disk is a failure");
	}

	@Test
	void xmlNamesMappedSectionsTablesAndImagesAndCopiesTheStylesheet() throws Exception {
		SectionItem info = new SectionItem(Messages.ReportItem_ProjectInfo);
		info.addStringTextItem(new StringText("first"));
		SectionItem unmapped = new SectionItem("Unmapped");
		unmapped.addStringTextItem(new StringText("hidden"));
		SectionItem pins = new SectionItem(Messages.ReportItem_PinSettings);
		Map<Integer, List<CellData>> rows = Map.of(0, List.of(new CellData("P1")));
		pins.addTableItem(new TableX(List.of(new Column("Pin Number"), new Column("Pin Function"), new Column("2nd Function (alt.)")), rows, "Pin List"));
		pins.addImageItem(new ImageItem(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "board"));
		String base = dir.resolve("report_1").toString();
		XMLGenerator xml = new XMLGenerator(base);
		// With true, the stylesheet is copied beside the XML and linked from it.
		assertNull(xml.generateXml(List.of(info, unmapped, pins), true));
		String xsl = dir.resolve("report_stylesheet.xsl").toString();
		// Files are listed in the order written: the image, then the XML, then the stylesheet,
		// which is named report_stylesheet.xsl even though the base is report_1.
		assertEquals(List.of(base + "_3_1.png", base + ".xml", xsl), xml.getGeneratedFiles());
		try (var in = XMLGenerator.class.getResourceAsStream("/res/stylesheet.xsl")) {
			// The copy must equal the bundled /res/stylesheet.xsl, read as UTF-8.
			assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8), Files.readString(Path.of(xsl)));
		}

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(base + ".xml"));
		XPath path = XPathFactory.newInstance().newXPath();
		// Reads the href out of the xml-stylesheet processing instruction, which must be the
		// stylesheet's bare file name.
		assertEquals("report_stylesheet.xsl", path.evaluate("substring-before(substring-after(/processing-instruction('xml-stylesheet'), 'href=\"'), '\"')", doc));
		assertEquals("info pin", path.evaluate("concat(name(/report/*[1]), ' ', name(/report/*[2]))", doc));
		// Only the two mapped sections appear and 'Unmapped' is dropped, yet pin keeps the number
		// 3 that comes from its place in the list.
		assertEquals("2", path.evaluate("count(/report/*)", doc));
		assertEquals("1. " + Messages.ReportItem_ProjectInfo, path.evaluate("/report/info/title", doc));
		assertEquals("first", path.evaluate("/report/info/paragraph", doc));
		assertEquals("3. " + Messages.ReportItem_PinSettings, path.evaluate("/report/pin/title", doc));
		assertEquals("Pin Function", path.evaluate("/report/pin/table/header/pin_function", doc));
		assertEquals("P1", path.evaluate("/report/pin/table/pin_list/pin_number", doc));
		// The row has one cell for three columns, yet one pin_function element still appears, so
		// missing cells become empty elements.
		assertEquals("1", path.evaluate("count(/report/pin/table/pin_list/pin_function)", doc));
		// Header names are lower-cased, spaces and brackets become underscores, and a leading
		// digit gains an underscore, so '2nd Function (alt.)' becomes '_2nd_function__alt._'.
		assertEquals("2nd Function (alt.)", path.evaluate("/report/pin/table/header/_2nd_function__alt._", doc));
		// The src is the image file name relative to the XML, for section 3, image 1.
		assertEquals("report_1_3_1.png", path.evaluate("/report/pin/img/@src", doc));
		assertEquals("board", path.evaluate("/report/pin/img/@alt", doc));
	}

	@Test
	void tableElementsAreNamedFromTheEnglishProperties() throws Exception {
		// The English file maps two keys to the table's header 'Pin Number' and title 'Pin List';
		// the Japanese file maps the same keys to the texts the table actually carries.
		Path en = Files.writeString(dir.resolve("en.properties"), "number=Pin Number\nlist=Pin List\n");
		Path ja = Files.writeString(dir.resolve("ja.properties"), "number=\\u30d4\\u30f3\\u756a\\u53f7\nlist=\\u30d4\\u30f3\n");
		SectionItem pins = new SectionItem(Messages.ReportItem_PinSettings);
		pins.addTableItem(new TableX(List.of(new Column("\u30d4\u30f3\u756a\u53f7")), Map.of(0, List.of(new CellData("P1"))), "\u30d4\u30f3",
				en.toUri().toURL(), ja.toUri().toURL()));
		Locale locale = Locale.getDefault();
		// The default locale is switched to Japan during generation and restored in finally, so
		// other tests keep theirs.
		Locale.setDefault(Locale.JAPAN);
		try {
			assertNull(new XMLGenerator(dir.resolve("report_1").toString()).generateXml(List.of(pins), false));
		} finally {
			Locale.setDefault(locale);
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("report_1.xml").toFile());
		XPath path = XPathFactory.newInstance().newXPath();
		// The element name comes from the English value of the matching key, while the element
		// text stays as given.
		assertEquals("\u30d4\u30f3\u756a\u53f7", path.evaluate("/report/pin/table/header/pin_number", doc));
		assertEquals("P1", path.evaluate("/report/pin/table/pin_list/pin_number", doc));
	}

	@Test
	void tableWithoutColumnsIsDrawnWithItsRows() throws Exception {
		SectionItem section = new SectionItem("Rows");
		section.addTableItem(new TableX(new ArrayList<>(), Map.of(0, List.of(new CellData("only")), 1, List.of(new CellData("second"))), "t"));
		// The first indicator flag alone asks for a PDF, so index 0 of getGeneratedFiles is that
		// file.
		ReportGenerator generator = generator(new FileGenIndicator(true, false, false, false), List.of(List.of(section)));
		assertNull(generator.generateReport(dir.resolve("report").toString(), "UTF-8"));
		try (PDDocument doc = PDDocument.load(new File(generator.getGeneratedFiles().get(0)))) {
			String text = text(doc, 1);
			assertTrue(text.contains("only") && text.contains("second"), text);
		}
	}

	@Test
	void eachImageGetsItsOwnFileThatTheXmlNames() throws Exception {
		// Two distinct colours let each PNG be matched to its own image by its top-left pixel.
		int[] colours = { 0xff0000, 0x0000ff };
		List<SectionItem> sections = new ArrayList<>();
		for (int rgb : colours) {
			BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, rgb);
			SectionItem section = new SectionItem(Messages.ReportItem_PinSettings);
			section.addImageItem(new ImageItem(image, "board"));
			sections.add(section);
		}
		// With text and XML only, the list holds the text file, the two images and, last, the XML.
		ReportGenerator generator = generator(new FileGenIndicator(false, true, true, false), List.of(sections));
		assertNull(generator.generateReport(dir.resolve("report").toString(), "UTF-8"));
		List<String> files = generator.getGeneratedFiles();
		assertEquals(4, files.size(), files.toString());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(files.get(3)));
		XPath path = XPathFactory.newInstance().newXPath();
		for (int i = 0; i < 2; i++) {
			String png = files.get(i + 1);
			assertEquals(Path.of(png).getFileName().toString(), path.evaluate("/report/pin[" + (i + 1) + "]/img/@src", doc));
			// The alpha byte is masked off before the comparison with the RGB value.
			assertEquals(colours[i], ImageIO.read(new File(png)).getRGB(0, 0) & 0xffffff);
		}
	}

	@Test
	void generatorPutsTheProjectFirstAndReportsFailures() throws Exception {
		SectionItem a = new SectionItem("A");
		a.addStringTextItem(new StringText("a text"));
		SectionItem b = new SectionItem("B");
		// The null group is skipped, and the project section comes first, so A and B become
		// sections 2 and 3.
		ReportGenerator generator = generator(new FileGenIndicator(true, true, true, false), Arrays.asList(List.of(a), null, List.of(b)));
		assertNull(generator.generateReport(dir.resolve("report").toString(), "UTF-8"));
		List<String> files = generator.getGeneratedFiles();
		assertEquals(3, files.size());
		for (int i = 0; i < 3; i++) {
			// Each name is the base plus an eight-digit and a six-digit stamp, in the order pdf,
			// txt, xml.
			assertTrue(files.get(i).matches(".*/report_\\d{8}_\\d{6}\\." + new String[] { "pdf", "txt", "xml" }[i]), files.get(i));
		}
		String txt = Files.readString(Path.of(files.get(1)));
		// The name follows the label directly, which is why the label must end with a space.
		assertTrue(txt.startsWith("\n1. " + Messages.ReportItem_ProjectInfo + "\n\t" + Messages.ReportItem_ProjectName + "demo\n"), txt);
		assertTrue(txt.contains("\n2. A\n") && txt.contains("\n3. B\n"), txt);

		ReportGenerator failing = generator(new FileGenIndicator(true, true, false, false), List.of(List.of(a)));
		// The PDF is written before the text step fails on the charset, so it is the only file
		// listed.
		assertNotNull(failing.generateReport(dir.resolve("second").toString(), "NO-SUCH-ENCODING"));
		assertEquals(1, failing.getGeneratedFiles().size());
		assertTrue(failing.getGeneratedFiles().get(0).endsWith(".pdf"));
	}
}

package com.velrator.report.pdf.creator;

import com.velrator.report.pdf.item.IPdfItem;
import com.velrator.report.pdf.item.PDFCell;
import com.velrator.report.pdf.item.PDFImage;
import com.velrator.report.pdf.item.PDFLine;
import com.velrator.report.pdf.item.PDFRect;
import com.velrator.report.pdf.item.PDFRowBuilder;
import com.velrator.report.pdf.item.PDFText;
import com.velrator.report.pdf.item.PageBuffer;
import com.velrator.report.pdf.item.StreamImage;
import com.velrator.report.pdf.item.StreamLine;
import com.velrator.report.pdf.item.StreamRect;
import com.velrator.report.pdf.item.StreamText;
import com.velrator.report.pdf.item.property.CellBorderProperty;
import com.velrator.report.pdf.item.property.CellPaddingProperty;
import com.velrator.report.pdf.item.property.CellProperty;
import com.velrator.report.pdf.item.property.CellProperty.CellAlign;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.util.Matrix;

public class PDFCreator implements Closeable {

	private PDDocument document;
	private PDFont font;
	private File file;
	private boolean closed;
	private float topMargin, bottomMargin, leftMargin, rightMargin;
	private Pair<PDFCell, Float> headerCell;
	private Pair<PDFCell, Float> footerCell;
	private PageOrientation orientation;

	private static final PDRectangle PAGE_SIZE = PDRectangle.A4;
	private static final float PAGE_WIDTH = PAGE_SIZE.getWidth();
	private static final float LEFT_X = PAGE_SIZE.getLowerLeftX();
	private static final float RIGHT_X = PAGE_SIZE.getUpperRightX();
	private static final float UPPER_Y = PAGE_SIZE.getUpperRightY();
	private static final float LOWER_Y = PAGE_SIZE.getLowerLeftY();
	private static final String NO_WIDTH = "Cell width cannot be negative";

	/**
	 * The page buffers. Each PageBuffer corresponds to a real page counting
	 * from first one.
	 */
	private List<PageBuffer> pageBuffers;

	/**
	 * The constant variable representing number of document units per inch.
	 */
	public static final float DOC_UNITS_PER_INCH = 72f;

	/**
	 * The constant variable of page number marker.
	 */
	public static final String CURR_PAGE_MARKER = "$CURR_PAGE", ALL_PAGE_MARKER = "$ALL_PAGES";

	public enum PageOrientation {
		PORTRAIT, LANDSCAPE;
	}

	public enum BorderType {
		HEADER, FOOTER;
	}

	/**
	 * Construct a new PDF document stored in given file with user-defined
	 * margins applied.
	 * 
	 * @param file
	 *            the targeted file to store in.
	 * @param topMargin
	 *
	 *            top margin.
	 * @param bottomMargin
	 *            bottom margin.
	 * @param leftMargin
	 *            left margin.
	 * @param rightMargin
	 *            right margin.
	 */
	@SuppressWarnings("resource")
	public PDFCreator(File file, float topMargin, float bottomMargin, float leftMargin, float rightMargin) {
		if (topMargin < 0 || bottomMargin < 0 || leftMargin < 0 || rightMargin < 0)
			throw new IllegalArgumentException("Margins cannot be negative");

		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		// Margins are stored first because the printable size reads them. Orientation is still
		// null here, so this check measures the portrait page. setOrientation does not repeat it,
		// though the landscape page is 246.61 shorter.
		if (this.getPrintableHeight() <= 0 || this.getPrintableWidth() <= 0)
			throw new IllegalArgumentException("No printable area");
		this.file = file;
		this.pageBuffers = new ArrayList<PageBuffer>();
		// One buffer exists from the start, so page 1 is always present.
		this.pageBuffers.add(new PageBuffer());
		this.orientation = PageOrientation.PORTRAIT;
		this.document = new PDDocument();
		this.closed = false;
	}

	/**
	 * Construct a new PDF document stored in given file with default margins
	 * applied (50 document units). Using {@link PDFCreator#PDFCreator(File, float, float,
	 * float, float)} to fine tune the margins.
	 * 
	 * @param file
	 *            the targeted file to store in.
	 */
	public PDFCreator(File file) {
		this(file, 50, 50, 50, 50);

	}

	@Override
	/**
	 * Finish writing and close the file.
	 */
	public void close() throws IOException {
		if (this.closed)
			return;
		// Buffers are cleared before saving, so anything not yet drawn is discarded; draw must run
		// before close.
		pageBuffers.clear();
		try {
			document.save(file);
		} finally {
			// Closing in finally with the flag set means a failed save still releases the
			// document, and a second close returns at once.
			this.document.close();
			this.closed = true;
		}
	}

	/**
	 * Get the number of pages calculated by previous putting methods.
	 * 
	 * @return the number of all page buffers.
	 */
	public int getPageNum() {
		// Before close this counts the buffers needed so far; after close it counts the pages draw
		// added.
		if (closed) {
			return document.getNumberOfPages();
		} else
			return pageBuffers.size();
	}

	/**
	 * Get y coordinate of page top line.
	 * 
	 * @return top line coordinate.
	 * */
	public float getPageTop() {
		return UPPER_Y;
	}

	/**
	 * Get y coordinate of page bottom line.
	 * 
	 * @return bottom line coordinate.
	 * */
	public float getPageBottom() {
		// Landscape keeps the top at 841.89 and raises the bottom to 841.89 - 595.28 = 246.61, so
		// the page is 595.28 high and, with getPageRight, 841.89 wide.
		return orientation == PageOrientation.LANDSCAPE ? UPPER_Y - PAGE_WIDTH : LOWER_Y;
	}

	/**
	 * Get x coordinate of page left most line.
	 * 
	 * @return left line coordinate.
	 * */
	public float getPageLeft() {
		return LEFT_X;
	}

	/**
	 * Get x coordinate of page right most line.
	 * 
	 * @return right line coordinate.
	 * */
	public float getPageRight() {
		return orientation == PageOrientation.LANDSCAPE ? UPPER_Y : RIGHT_X;
	}

	/**
	 * Get the page height.
	 * 
	 * @return page height.
	 */
	public float getPageHeight() {
		return getPageTop() - getPageBottom();
	}

	/**
	 * Get the page width.
	 * 
	 * @return page width.
	 */
	public float getPageWidth() {
		return getPageRight() - getPageLeft();
	}

	/**
	 * Get the top margin.
	 * 
	 * @return top margin.
	 */
	public float getTopMargin() {
		return topMargin;
	}

	/**
	 * Get the bottom margin.
	 * 
	 * @return bottom margin.
	 */
	public float getBottomMargin() {
		return bottomMargin;
	}

	/**
	 * Get the left margin.
	 * 
	 * @return left margin.
	 */
	public float getLeftMargin() {
		return leftMargin;
	}

	/**
	 * Get the right margin.
	 * 
	 * @return right margin.
	 */
	public float getRightMargin() {
		return rightMargin;
	}

	/**
	 * Get the top limit of printable area.
	 * 
	 * @return top limit.
	 * */
	public float getTopLimit() {
		return getPageTop() - topMargin;
	}

	/**
	 * Get the bottom limit of printable area.
	 * 
	 * @return bottom limit.
	 * */
	public float getBottomLimit() {
		return getPageBottom() + bottomMargin;
	}

	/**
	 * Get the left limit of printable area.
	 * 
	 * @return left limit.
	 * */
	public float getLeftLimit() {
		return getPageLeft() + leftMargin;
	}

	/**
	 * Get the right limit of printable area.
	 * 
	 * @return right limit.
	 * */
	public float getRightLimit() {
		return getPageRight() - rightMargin;
	}

	/**
	 * Get the printable area height.
	 * 
	 * @return printable area height.
	 */
	public float getPrintableHeight() {
		return getTopLimit() - getBottomLimit();
	}

	/**
	 * Get the printable area width.
	 * 
	 * @return printable area width.
	 */
	public float getPrintableWidth() {
		return getRightLimit() - getLeftLimit();
	}

	/**
	 * Set orientation of new pages.
	 * 
	 * @param orientation
	 *            {@code  PageOrientation.LANDSCAPE} or
	 *            {@code  PageOrientation.PORTRAIT}
	 * */
	public void setOrientation(PageOrientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * Get the current page orientation.
	 * 
	 * @return {@code  PageOrientation.LANDSCAPE} or
	 *         {@code  PageOrientation.PORTRAIT}.
	 * */
	public PageOrientation getPageOrientation() {
		return orientation;
	}

	/**
	 * Set the font of the document. Font will be copied to the target document
	 * and can be shared via {@link PDFCreator#getFont()}.<br>
	 * Font shall be TrueType font and have some specific characteristics:
	 * Platform = 3 Platform Encoding ID = 1 Unicode subtable Version = Windows
	 * 3.1/OS2 v2 table present.
	 * 
	 * @param input
	 *            the input to the ttf file.
	 * @throws IOException
	 *             the ioe.
	 */
	public void setFont(InputStream input) throws IOException {
		this.font = PDType0Font.load(this.document, input);
	}

	/**
	 * Set the font of the document. Font will be copied to the target document
	 * and can be shared via {@link PDFCreator#getFont()}.<br>
	 * This method supports font collection, hence font name should be specified
	 * to locate font in that collection.<br>
	 * Font shall be TrueType font and have some specific characteristics:
	 * Platform = 3 Platform Encoding ID = 1 Unicode subtable Version = Windows
	 * 3.1/OS2 v2 table present.
	 * 
	 * @param input
	 *            the input to the ttf file.
	 * @param fontName
	 *            the font name.
	 * @throws IOException
	 *             the ioe.
	 */
	public void setFont(InputStream input, String fontName) throws IOException {
		try (TrueTypeCollection collection = new TrueTypeCollection(input);) {
			// The collection is closed on return, after the chosen font is loaded with subset
			// embedding.
			this.font = PDType0Font.load(this.document, collection.getFontByName(fontName), true);
		}
	}

	/**
	 * Set the font. Font shall belong to the target document thorough
	 * {@link PDFCreator#setFont(InputStream)} or
	 * {@link PDFCreator#setFont(InputStream, String)} methods.
	 * 
	 * @param font
	 *            the font.
	 */
	public void setFont(PDFont font) {
		this.font = font;
	}

	/**
	 * Get the font.
	 * 
	 * @return the font.
	 */
	public PDFont getFont() {
		return font;
	}

	/**
	 * Put a line onto PDF document.
	 * 
	 * @param line
	 *            the {@link PDFLine} object.
	 * @return the end of the line closest to the origin, see
	 *         {@link Coordinate#compareCoordinate(Coordinate)}.
	 */
	public Coordinate putLine(PDFLine line) {
		List<StreamLine> segments = line.toLineSegments(this);
		// Segments go to consecutive pages, one per page, starting at the page of the line start.
		// The minus one turns the 1-based page into a list index.
		int page = getAppropriatePage(line.getLineStart()).getKey() - 1;
		for (StreamLine segment : segments)
			pageBuffers.get(page++).add(segment);
		return line.getLineStart().compareCoordinate(line.getLineEnd());
	}

	/**
	 * Put a rectangle onto PDF document.
	 * 
	 * @param rect
	 *            the {@link PDFRect} object.
	 * @return the corresponding ending {@link Coordinate}.
	 */
	public Coordinate putRect(PDFRect rect) {
		List<StreamRect> segments = rect.toBlocks(this);
		int page = getAppropriatePage(rect.getPosition()).getKey() - 1;
		for (StreamRect segment : segments)
			pageBuffers.get(page++).add(segment);
		return new Coordinate(rect.getPosition().getX() + rect.calDimension().getX(),
				rect.getPosition().getY() - rect.calDimension().getY());
	}

	/**
	 * Put a text block onto PDF document.
	 * 
	 * @param coordinate
	 *            the {@link Coordinate} of start point of the text.
	 * @param maxWidth
	 *            the max permitted wrapping width.
	 * @param text
	 *            the {@link PDFText} object to be put.
	 * @return the corresponding ending {@link Coordinate}.
	 */
	public Coordinate putText(Coordinate coordinate, float maxWidth, PDFText text) {
		return putText(coordinate, maxWidth, null, text);
	}

	/**
	 * Put a text block onto PDF document.
	 * 
	 * @param coordinate
	 *            the {@link Coordinate} of start point of the text.
	 * @param maxWidth
	 *            the max permitted wrapping width.
	 * @param cellProperty
	 *            The alignment and padding will be applied.
	 * @param text
	 *            the {@link PDFText} object to be put.
	 * @return the corresponding ending {@link Coordinate}.
	 */
	public Coordinate putText(Coordinate coordinate, float maxWidth, CellProperty cellProperty, PDFText text) {
		// Zero is accepted; the wrap width is maxWidth less the left and right padding.
		if (maxWidth < 0)
			throw new IllegalArgumentException(NO_WIDTH);
		CellAlign align = cellProperty != null && cellProperty.getAlignment() != null ? cellProperty.getAlignment()
				: CellAlign.ALIGN_LEFT;
		CellPaddingProperty padding = cellProperty != null && cellProperty.getCellPadding() != null
				? cellProperty.getCellPadding() : new CellPaddingProperty(0, 0, 0, 0);
		// the text base line lies below the coordinate by the ascent in
		// order to put text accurately to the coordinate
		Coordinate textBaseLine = new Coordinate(coordinate.getX(),
				coordinate.getY() - text.getTextProperty().getAscent());
		// text need to be wrapped
		text.doWrapText(maxWidth - padding.getLeft() - padding.getRight());
		// input should be a text with font and font size specified!
		switch (align) {
		case ALIGN_LEFT:
			text.getWrappedText().forEach(line -> {
				// Each line looks up its own page, so a text block breaks across pages line by
				// line. The lookup returns a fresh copy, so the padding offsets below never
				// accumulate on textBaseLine.
				Pair<Integer, Coordinate> page = getAppropriatePage(textBaseLine);
				page.getValue().setX(page.getValue().getX() + padding.getLeft());
				page.getValue().setY(page.getValue().getY() - padding.getTop());
				pageBuffers.get(page.getKey() - 1)
						.add(new StreamText(page.getValue(), text.getTextProperty(), line));
				textBaseLine.setY(textBaseLine.getY() - text.getTextProperty().getLineHeight());
			});
			break;
		case ALIGN_CENTRE:
			text.getWrappedText().forEach(line -> {
				Pair<Integer, Coordinate> page = getAppropriatePage(textBaseLine);
				page.getValue()
						.setX(page.getValue().getX() + ((maxWidth - text.getTextProperty().getStringWidth(line)) / 2));
				page.getValue().setX(page.getValue().getX() + (padding.getLeft() - padding.getRight()) / 2);
				page.getValue().setY(page.getValue().getY() - padding.getTop());
				pageBuffers.get(page.getKey() - 1)
						.add(new StreamText(page.getValue(), text.getTextProperty(), line));
				textBaseLine.setY(textBaseLine.getY() - text.getTextProperty().getLineHeight());
			});
			break;
		case ALIGN_RIGHT:
			text.getWrappedText().forEach(line -> {
				Pair<Integer, Coordinate> page = getAppropriatePage(textBaseLine);
				page.getValue().setX(page.getValue().getX() + (maxWidth - text.getTextProperty().getStringWidth(line)));
				page.getValue().setX(page.getValue().getX() - padding.getRight());
				page.getValue().setY(page.getValue().getY() - padding.getTop());
				pageBuffers.get(page.getKey() - 1)
						.add(new StreamText(page.getValue(), text.getTextProperty(), line));
				textBaseLine.setY(textBaseLine.getY() - text.getTextProperty().getLineHeight());
			});
			break;
		}
		// text length will definitely not exceed maxWidth
		textBaseLine.setX(textBaseLine.getX() + maxWidth);
		// The result is the right edge at the text's bottom, measured from the original coordinate
		// rather than from the last line.
		textBaseLine.setY(coordinate.getY() - text.getDimension().getY());
		// return coordinate to indicate the bottom
		// application should compare next object with this coordinate
		return textBaseLine;
	}

	/**
	 * Put an image block onto PDF document.
	 * 
	 * @param coordinate
	 *            the {@link Coordinate}.
	 * @param image
	 *            the {@link PDFImage} object.
	 * @return the corresponding ending {@link Coordinate}.
	 */
	public Coordinate putImage(Coordinate coordinate, PDFImage image) {
		// The image width serves as maxWidth with no cell property, so the image is placed
		// left-aligned without padding.
		return putImage(coordinate, image.calDimension().getX(), null, image);
	}

	/**
	 * Put an image block onto PDF document.
	 * 
	 * @param coordinate
	 *            the {@link Coordinate}.
	 * @param maxWidth
	 *            max allowed width.
	 * @param cellProperty
	 *            The alignment and padding will be applied.
	 * @param image
	 *            the {@link PDFImage} object.
	 * @return the corresponding ending {@link Coordinate}.
	 */
	public Coordinate putImage(Coordinate coordinate, float maxWidth, CellProperty cellProperty, PDFImage image) {
		// y becomes the image bottom: the top minus the image height, then minus the top padding
		// below.
		Coordinate internalCoor = new Coordinate(0f, coordinate.getY() - image.calDimension().getY());
		CellAlign align = cellProperty != null && cellProperty.getAlignment() != null ? cellProperty.getAlignment()
				: CellAlign.ALIGN_LEFT;
		CellPaddingProperty padding = cellProperty != null && cellProperty.getCellPadding() != null
				? cellProperty.getCellPadding() : new CellPaddingProperty(0, 0, 0, 0);
		internalCoor.setY(internalCoor.getY() - padding.getTop());// image bottom
		float pad = padding.getLeft() - padding.getRight();
		switch (align) {
		case ALIGN_LEFT:
			internalCoor.setX(coordinate.getX() + padding.getLeft());
			break;
		case ALIGN_CENTRE:
			internalCoor.setX(coordinate.getX() + ((maxWidth - image.getDimension().getX()) / 2) + pad / 2);
			break;
		case ALIGN_RIGHT:
			internalCoor.setX(coordinate.getX() + maxWidth - image.getDimension().getX() - padding.getRight());
			break;
		}

		// settle down on which page
		Pair<Integer, Coordinate> page = getAppropriatePage(internalCoor);
		// The page is chosen by the image bottom, so an image crossing a page boundary is drawn
		// whole on the page of its bottom edge.
		pageBuffers.get(page.getKey() - 1).add(new StreamImage(page.getValue(), this.document, image));
		// image length will definitely not exceed maxWidth
		internalCoor.setX(internalCoor.getX() + image.calDimension().getX());
		return internalCoor;
	}

	/**
	 * Render a cell on the PDF document with given properties and contents.
	 * 
	 * @param coordinate
	 *            the {@link Coordinate}.
	 * @param width
	 *            the given width.
	 * @param cell
	 *            the cell {@link PDFCell} object.
	 * @return the {@link Coordinate} of the next column.
	 */
	public Coordinate putCell(Coordinate coordinate, float width, PDFCell cell) {
		if (width < 0)
			throw new IllegalArgumentException(NO_WIDTH);
		Dimension dim = cell.calDimension(width);
		// put background color if defined
		if (cell.getCellProperty().getBgColor() != null) {
			PDFRect bgRect = new PDFRect(coordinate, dim, cell.getCellProperty().getBgColor());
			// The background is added to the buffers before the contents and borders.
			putRect(bgRect);
		}
		Coordinate internalCoor = new Coordinate(coordinate);
		// Items stack downward: each starts at the previous item's bottom, and x stays at the
		// cell's left edge. Any item that is not PDFText must be a PDFImage, or the cast fails.
		cell.getItems().forEach(item -> {
			if (item instanceof PDFText) {
				// recall the modified y
				internalCoor.setY(putText(internalCoor, width, cell.getCellProperty(), (PDFText) item).getY());
			} else
				internalCoor.setY(putImage(internalCoor, width, cell.getCellProperty(), (PDFImage) item).getY());
		});
		// put border lines if defined
		CellBorderProperty border = cell.getCellProperty().getCellBorder();
		if (border != null) {
			if (border.getTopBorder() != null) {
				// Each border is its own line. Top and left start at the top-left corner, right at
				// the top-right, and bottom at the bottom-left.
				float x1 = coordinate.getX(), y1 = coordinate.getY(), x2 = x1 + dim.getX(), y2 = y1;
				putLine(new PDFLine(x1, y1, x2, y2, border.getTopBorder()));
			}
			if (border.getRightBorder() != null) {
				float x1 = coordinate.getX() + dim.getX(), y1 = coordinate.getY(), x2 = x1, y2 = y1 - dim.getY();
				putLine(new PDFLine(x1, y1, x2, y2, border.getRightBorder()));
			}
			if (border.getBottomBorder() != null) {
				float x1 = coordinate.getX(), y1 = coordinate.getY() - dim.getY(), x2 = x1 + dim.getX(), y2 = y1;
				putLine(new PDFLine(x1, y1, x2, y2, border.getBottomBorder()));
			}
			if (border.getLeftBorder() != null) {
				float x1 = coordinate.getX(), y1 = coordinate.getY(), x2 = x1, y2 = y1 - dim.getY();
				putLine(new PDFLine(x1, y1, x2, y2, border.getLeftBorder()));
			}
		}
		// turn back to the right side of this cell
		return new Coordinate(coordinate.getX() + dim.getX(), coordinate.getY() - dim.getY());
	}

	/**
	 * Render a row on the PDF document with given properties and contents.
	 * 
	 * @param coordinate
	 *            the {@link Coordinate}.
	 * @param rowBuilder
	 *            the row builder.
	 * @return the next {@link Coordinate} for the next row.
	 */
	public Coordinate putRow(Coordinate coordinate, PDFRowBuilder rowBuilder) {
		float maxHeight = rowBuilder.calDimension().getY();
		List<PDFCell> cells = rowBuilder.getCells();
		List<Float> cellWidths = rowBuilder.getCellWidths();
		// put each cell
		Coordinate internalCoor = new Coordinate(coordinate);
		for (int i = 0; i < cells.size(); i++) {
			// A shorter cell gets the missing height as extra bottom padding so its background and
			// borders reach the row height. In a row 60 high, a cell 40 high with bottom padding 5
			// gets 25. The original cell is left unchanged.
			if (cells.get(i).getDimension().getY() != maxHeight) {
				CellProperty oldAttr = cells.get(i).getCellProperty();
				CellPaddingProperty oldPad = oldAttr.getCellPadding(), newPad;
				// CellPaddingProperty takes top, right, bottom, left.
				if (oldPad == null)
					newPad = new CellPaddingProperty(0, 0, maxHeight - cells.get(i).getDimension().getY(), 0);
				else
					newPad = new CellPaddingProperty(oldPad.getTop(), oldPad.getRight(),
							oldPad.getBottom() + (maxHeight - cells.get(i).getDimension().getY()), oldPad.getLeft());
				CellProperty newAttr = new CellProperty(oldAttr.getCellBorder(), newPad, oldAttr.getBgColor(),
						oldAttr.getAlignment());
				PDFCell newCell = new PDFCell(newAttr);
				newCell.addItems(cells.get(i).getItems());
				putCell(internalCoor, cellWidths.get(i), newCell);
			} else
				putCell(internalCoor, cellWidths.get(i), cells.get(i));
			// x advances by the declared width, not by what putCell returns.
			internalCoor.setX(internalCoor.getX() + cellWidths.get(i));
		}
		// reset y coordinate with the biggest height
		internalCoor.setY(internalCoor.getY() - maxHeight);
		// The result is the start x plus all widths and the start y minus the row height; a
		// following row must reset x itself.
		return internalCoor;
	}

	/**
	 * Render a row on the PDF document with given properties and contents.
	 * 
	 * @param coordinate
	 *            the coordinate.
	 * @param cellWidths
	 *            the width array.
	 * @param cells
	 *            the cells.
	 * @return the next coordinate for the next row.
	 */
	public Coordinate putRow(Coordinate coordinate, Float[] cellWidths, List<PDFCell> cells) {
		return putRow(coordinate, new PDFRowBuilder(cellWidths, cells));
	}

	public void putBorderItem(PDFCell cell, float maxWidth, BorderType type) {
		if (maxWidth < 0)
			throw new IllegalArgumentException(NO_WIDTH);
		// The item is only stored here and is drawn on every page during draw. A second call for
		// the same type replaces the first.
		if (type == BorderType.HEADER)
			headerCell = new Pair<PDFCell, Float>(cell, maxWidth);
		else
			footerCell = new Pair<PDFCell, Float>(cell, maxWidth);
	}

	private void addBorderItem(int currPage, int allPages) {
		if (headerCell != null) {
			// replace symbols
			PDFCell headerItemCommited = replaceSymbols(headerCell.getKey(), currPage, allPages);
			// The header's bottom sits on the top limit, so it fills the top margin. The y is
			// moved down (currPage - 1) page heights to address that page. For page 3 in portrait
			// with top margin 50 and a header 20 high: 791.89 + 20 - 1683.78 = -871.89.
			Coordinate headerItemCoor = new Coordinate(getLeftLimit(), getTopLimit() + headerItemCommited
					.calDimension(headerCell.getValue()).getY() - (currPage - 1) * getPageHeight());
			putCell(headerItemCoor, headerCell.getValue(), headerItemCommited);
		}
		if (footerCell != null) {
			// replace symbols
			PDFCell footerItemCommited = replaceSymbols(footerCell.getKey(), currPage, allPages);
			// The footer's top sits on the bottom limit, so it fills the bottom margin.
			Coordinate footerItemCoor = new Coordinate(getLeftLimit(),
					getBottomLimit() - (currPage - 1) * getPageHeight());
			putCell(footerItemCoor, footerCell.getValue(), footerItemCommited);
		}
	}

	/**
	 * A new cell is built for each page so the stored template keeps its markers. The cell
	 * property and non-text items are passed on as they are.
	 */
	private PDFCell replaceSymbols(PDFCell cell, int currPage, int allPages) {
		List<IPdfItem> items = cell.getItems();
		PDFCell internalCell = new PDFCell(cell.getCellProperty());
		items.forEach(item -> {
			// only texts carry the page markers, other items are put as they are
			if (!(item instanceof PDFText)) {
				internalCell.addItem(item);
				return;
			}
			String text = ((PDFText) item).getText().replace(CURR_PAGE_MARKER, String.valueOf(currPage))
					.replace(ALL_PAGE_MARKER, String.valueOf(allPages));
			PDFText replacedText = new PDFText(((PDFText) item).getTextProperty(), text);
			internalCell.addItem(replacedText);
		});
		return internalCell;
	}

	/**
	 * Create new pages in the document and draw the page buffers onto them,
	 * together with the header and footer items.
	 * 
	 * @throws java.io.IOException
	 *             the ioe
	 */
	public void draw() throws IOException {
		int pageNum = 0;
		// The count is fixed before the loop, so buffers appended while drawing get no page, for
		// example when a header or footer spills past a page. Each call adds another full set of
		// pages and border items, so call it once.
		for (int i = pageBuffers.size(); i > 0; i--) {
			PDPage page = new PDPage(PAGE_SIZE);// use A4 page
			// The orientation held at draw time applies to every page, whatever it was when items
			// were put.
			if (orientation == PageOrientation.LANDSCAPE)
				page.setRotation(90);
			this.document.addPage(page);
			PageBuffer buffer = pageBuffers.get(pageNum);
			try (PDPageContentStream contentStream = new PDPageContentStream(this.document, page);) {
				if (this.orientation == PageOrientation.LANDSCAPE)
					contentStream.transform(new Matrix(0, 1, -1, 0, this.getPageWidth(), 0));// landscape
				// page
				// rotation
				addBorderItem(pageNum + 1, this.pageBuffers.size());
				buffer.draw(contentStream);
			}
			pageNum++;
		}
	}

	/**
	 * Determine whether given coordinate falls inside printable area.
	 * 
	 * @param coor
	 *            the coordinate to be checked.
	 * @return {@code true} or {@code false}.
	 */
	public boolean isInsidePrintable(Coordinate coor) {
		float left = getLeftLimit();
		float right = getRightLimit();
		float top = getTopLimit();
		float bottom = getBottomLimit();

		// Edges count as inside. Only page-local y fits this test, so a point on page 2 in
		// continuous coordinates is reported outside.
		if (coor.getX() >= left && coor.getX() <= right && coor.getY() <= top && coor.getY() >= bottom)
			return true;
		return false;
	}

	/**
	 * Get the appropriate page index as well as the y-value of coordinate in
	 * that page. This method will be called every time application call
	 * {@code  putXXX()} series methods to display some contents. <br>
	 * If a new page is needed, this method will create and return it.
	 * 
	 * @param coor
	 *            the coordinate.
	 * @return the page number, y coordinate pair.
	 */
	public Pair<Integer, Coordinate> getAppropriatePage(Coordinate coor) {
		// Work on a copy so the caller's coordinate keeps its continuous y.
		Coordinate copy = new Coordinate(coor);
		int bufferIdx = 1;
		float pageBottom = getPageBottom();
		float pageHeight = getPageHeight();

		// Content lives in one continuous y space: page n spans the page's y range shifted down by
		// (n - 1) page heights. Each step lifts y by one page; on portrait A4 (841.89 high), y =
		// -100 becomes 741.89 on page 2. A y exactly on the page bottom belongs to the next page,
		// and a y above the top stays on page 1.
		while (copy.getY() <= pageBottom) {
			copy.setY(copy.getY() + pageHeight);// sync y to page coordinate
			bufferIdx++;
		}
		// Buffers are appended up to the found page, so any put call can raise the page count.
		int newPageNum = bufferIdx - pageBuffers.size();
		while (newPageNum > 0) {// create new page
			pageBuffers.add(new PageBuffer());
			newPageNum--;
		}
		return new Pair<Integer, Coordinate>(bufferIdx, copy);
	}
}

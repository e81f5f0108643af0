package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Dimension;
import com.velrator.report.pdf.item.property.CellProperty;
import com.velrator.report.pdf.item.property.TextProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Row intended to simplify formatted textual contents such as table.
 */
public class PDFRowBuilder implements IPdfItem
{
	private List<Float> cellWidths;
	private List<PDFCell> cells;
	
	private TextProperty defaultTextProperty;
	private CellProperty defaultCellProperty;
	
	private Dimension dim;
	
	public PDFRowBuilder()
	{
		cellWidths = new ArrayList<>();
		cells = new ArrayList<>();
	}
	
	public PDFRowBuilder(Float[] cellWidths, List<PDFCell> cells)
	{
		this(Arrays.asList(cellWidths), cells);
	}
	
	public PDFRowBuilder(Float[] cellWidths, PDFCell... cells)
	{
		this(Arrays.asList(cellWidths), Arrays.asList(cells));
	}
	
	public PDFRowBuilder(List<Float> cellWidths, List<PDFCell> cells)
	{
		// Extra widths are allowed, but fewer widths than cells throws.
		checkWidthAndCell(cellWidths.size(), cells.size());
		
		this.cellWidths = new ArrayList<>();
		this.cells = new ArrayList<>();
		
		// Copies into new lists, so the caller's lists, and the fixed-size lists from
		// Arrays.asList, are not changed later.
		cells.forEach((cell) -> this.cells.add(cell));
		cellWidths.forEach((width) -> this.cellWidths.add(width));
	}
	
	public float getRowSize()
	{
		// Counts widths, not cells; the two can differ when the constructor received extra widths.
		return cellWidths.size();
	}
	
	/**
	 * Add a cell content <em>in order of user's requests</em>.<br>
	 * The row will not perform any reordering based on an internal index.
	 * @param index Index which the cell should be placed. Set this to -1 to add at the end of the cell list.
	 * @param width Width of the cell. Must not be negative.
	 * @param cell An instance of {@link PDFCell} which can be created by the user or using convenience methods. 
	 * @return An instance of {@link PDFRowBuilder} to support method chaining.
	 */
	public PDFRowBuilder addContent(int index, float width, PDFCell cell)
	{
		// The width goes in before the cell, so if the cell index is out of range the width is
		// already stored and the lists fall out of step.
		addCellWidth(index, width);
		
		if(index == -1)
			cells.add(cell);
		else
			cells.add(index, cell);
		
		return this;
	}
	
	/**
	 * The cell content will be <em>appended</em> to the end of list. See {@link PDFRowBuilder#addContent(int, float, PDFCell)}.
	 * @param width Width of the cell. Must not be negative.
	 * @param cell An instance of {@link PDFCell}.
	 * @return An instance of {@link PDFRowBuilder} to support method chaining.
	 */
	public PDFRowBuilder addContent(float width, PDFCell cell)
	{
		return addContent(-1, width, cell);
	}
	
	public PDFRowBuilder removeContent(int index)
	{
		// Removes the width and the cell at the same index so the two lists stay aligned.
		cellWidths.remove(index);
		cells.remove(index);
		
		return this;
	}
	
	public PDFRowBuilder addTextContent(int index, float width, String text)
	{
		// Both defaults must be set first; each text cell shares the same property objects.
		if(defaultTextProperty == null || defaultCellProperty == null)
			throw new IllegalArgumentException("Attempts to create content without default properties");
		
		PDFCell pdfCell = new PDFCell(defaultCellProperty);
		pdfCell.addItem(new PDFText(defaultTextProperty, text));
		addCellWidth(index, width);
		
		if(index == -1)
			cells.add(pdfCell);
		else
			cells.add(index, pdfCell);
		
		return this;
	}
	
	public PDFRowBuilder addTextContent(float width, String text)
	{
		return addTextContent(-1, width, text);
	}
	
	public PDFRowBuilder addTextContents(List<Float> widths, List<String> texts)
	{
		// Widths beyond the number of texts are ignored.
		checkWidthAndCell(widths.size(), texts.size());
		
		for(int i = 0; i < texts.size(); ++i)
			addTextContent(widths.get(i), texts.get(i));
		
		return this;
	}
	
	public void setDefaultTextProperty(TextProperty textProperty)
	{
		this.defaultTextProperty = textProperty;
	}
	
	public void setDefaultCellProperty(CellProperty cellProperty)
	{
		this.defaultCellProperty = cellProperty;
	}
	
	public TextProperty getDefaultTextProperty()
	{
		return defaultTextProperty;
	}
	
	public CellProperty getDefaultCellProperty()
	{
		return defaultCellProperty;
	}
	
	public List<Float> getCellWidths()
	{
		return cellWidths;
	}

	public List<PDFCell> getCells()
	{
		return cells;
	}

	@Override
	public Dimension calDimension(float wHint)
	{
		return calDimension();
	}
	
	public Dimension calDimension()
	{
		// Measured afresh on each call, so the row's size follows its current cells.
		dim = new Dimension(0, 0);
		
		for(int i = 0; i < cells.size(); ++i)
		{
			// Each cell is measured with its own width; the row height is the tallest cell.
			Dimension cellDim = cells.get(i).calDimension(cellWidths.get(i));
			dim.setX(dim.getX() + cellDim.getX());
			
			float maxY = Math.max(dim.getY(), cellDim.getY());
			dim.setY(maxY);
		}
		
		return new Dimension(dim);
	}

	@Override
	public Dimension getDimension()
	{
		return dim == null ? calDimension() : new Dimension(dim);
	}
	
	// HELPER
	private void addCellWidth(int index, float width)
	{
		// Zero is accepted.
		if(width < 0)
			throw new IllegalArgumentException("Cell width cannot be negative");
		
		// Appended widths go right after the last cell, ahead of any spare widths.
		if(index == -1)
			cellWidths.add(cells.size(), width);
		else
			cellWidths.add(index, width);
	}
	
	private void checkWidthAndCell(int widths, int cells)
	{
		if(widths < cells)
			throw new IllegalArgumentException("Not all cell widths are specified");
	}
}

package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Dimension;
import com.velrator.report.pdf.item.property.CellBorderProperty;
import com.velrator.report.pdf.item.property.CellProperty;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * An abstract cell. User can add any item which is supported by this library to the cell.<br>
 * The only way to create cell data is through {@link PDFCell#addItem(IPdfItem)} or 
 * {@link PDFCell#addItems(java.util.List)}.
 */
public class PDFCell implements IPdfItem
{
	/**
	 * Cell type acts like a preset cell property which saves a lots of time compared to customise cell property.
	 */
	public enum CellType
	{
		PLAIN,
		PLAIN_CENTER,
		PLAIN_RIGHT,
		BORDER,
		BORDER_CENTER,
		BORDER_RIGHT
	}
	
	private CellProperty cellProperty;
	private List<IPdfItem> items;
	private Dimension dim;
	
	public PDFCell(CellProperty cellProperty)
	{
		this.cellProperty = cellProperty;
		items = new ArrayList<IPdfItem>();
	}
	
	public PDFCell(CellType cellType)
	{
		// The BORDER types get a black border one unit wide.
		this(cellType, Color.BLACK, 1f);
	}
	
	public PDFCell(CellType cellType, Color color, float borderWidth)
	{
		// A null cellType throws here; every listed type sets cellProperty, so it is never left
		// null after the switch.
		switch(cellType)
		{
			case PLAIN:
				cellProperty = new CellProperty(null, null, CellProperty.CellAlign.ALIGN_LEFT);
				break;
			case PLAIN_CENTER:
				cellProperty = new CellProperty(null, null, CellProperty.CellAlign.ALIGN_CENTRE);
				break;
			case PLAIN_RIGHT:
				cellProperty = new CellProperty(null, null, CellProperty.CellAlign.ALIGN_RIGHT);
				break;
			case BORDER:
				cellProperty = new CellProperty(color == null ? null : new CellBorderProperty(color, borderWidth), null, CellProperty.CellAlign.ALIGN_LEFT);
				break;
			case BORDER_CENTER:
				cellProperty = new CellProperty(color == null ? null : new CellBorderProperty(color, borderWidth), null, CellProperty.CellAlign.ALIGN_CENTRE);
				break;
			case BORDER_RIGHT:
				cellProperty = new CellProperty(color == null ? null : new CellBorderProperty(color, borderWidth), null, CellProperty.CellAlign.ALIGN_RIGHT);
				break;
		}
		
		items = new ArrayList<IPdfItem>();
	}
	
	/**
	 * Add one item to the cell.<br>
	 * Currently ony {@link PDFText} and {@link PDFImage} are supported.<br>
	 * @param item An instane of {@link IPdfItem}.
	 * @return The instance of current object.
	 */
	public PDFCell addItem(IPdfItem item)
	{
		// Any other item type is refused, so the list only ever holds text and image items.
		if((item instanceof PDFText) || (item instanceof PDFImage))
			items.add(item);
		else
			throw new UnsupportedOperationException("Currently supported items are text and image only");
		
		return this;
	}
	
	/**
	 * Bulk add items to the cell. Please be aware on the returned list before adding.
	 * @param items A list of {@link IPdfItem} instances.
	 * @return The instance of current object.
	 */
	public PDFCell addItems(List<IPdfItem> items)
	{
		// Items are added one by one, so an unsupported item throws after the earlier ones are
		// already in the cell.
		items.forEach(this::addItem);
		return this;
	}
	
	public List<IPdfItem> getItems()
	{
		// Returns the live list, so changes made through it skip the type check in addItem.
		return items;
	}
	
	public void removeItem(final int index)
	{
		items.remove(index);
	}
	
	public CellProperty getCellProperty()
	{
		return cellProperty;
	}

	@Override
	public Dimension calDimension(float wHint)
	{
		// The cell always reports the full width hint; only the height comes from its items.
		dim = new Dimension(wHint, 0);
		
		items.forEach((item) ->
		{
			// CELL PADDING IS CALCULATED ONCE
			float effWidth = wHint;
			
			// Left and right padding come off each item's width, e.g. a hint of 100 with padding 5
			// and 5 gives items 90.
			if(cellProperty.getCellPadding() != null)
				effWidth -= (cellProperty.getCellPadding().getLeft() + cellProperty.getCellPadding().getRight()); 
			
			Dimension itemDim = item.calDimension(effWidth);
			dim.setY(dim.getY() + itemDim.getY());
		});
		
		// Top and bottom padding are added once for the whole cell, not once per item.
		if(cellProperty.getCellPadding() != null)
			dim.setY(dim.getY() + cellProperty.getCellPadding().getTop() + cellProperty.getCellPadding().getBottom());
		
		return new Dimension(dim);
	}
	@Override
	public Dimension getDimension()
	{
		// Throws if calDimension has not been called yet, since dim is still null.
		return new Dimension(dim);
	}
}

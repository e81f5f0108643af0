/*
 * Gathers page-specific stream items in insertion order and draws each into one content stream;
 * the set skips an item already present, so add then returns false.
 */
package com.velrator.report.pdf.item;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PageBuffer implements IStreamItem
{
	private Set<IStreamItem> items;
	
	public PageBuffer()
	{
		items = new LinkedHashSet<>();
	}
	
	@Override
	public void draw(PDPageContentStream contents) throws IOException
	{
		for(IStreamItem item : items)
		{
			item.draw(contents);
		}
	}
	
	public boolean add(IStreamItem item)
	{
		return items.add(item);
	}
}

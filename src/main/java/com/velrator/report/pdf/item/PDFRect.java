package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.Dimension;
import com.velrator.report.pdf.creator.PDFCreator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.util.Pair;

/**
 * Virtual rect which can be cut into pieces and deliver to the smallest PDPage.
 */
public class PDFRect implements IPdfItem
{
	Coordinate position;
	Dimension dim;
	Color color;
	
	List<StreamRect> blocks;

	public PDFRect(Coordinate position, Dimension dim, Color color)
	{
		this.position = position;
		this.dim = dim;
		this.color = color;
		
		blocks = new ArrayList<>();
	}
	
	public Coordinate getPosition()
	{
		return new Coordinate(position);
	}
	
	public Color getColor()
	{
		return color;
	}

	@Override
	public Dimension calDimension(float wHint)
	{
		return calDimension();
	}
	
	public Dimension calDimension()
	{
		return new Dimension(dim);
	}
	
	@Override
	public Dimension getDimension()
	{
		return calDimension();
	}
	
	/**
	 * Calculate and delivers virtual rect as pieces to underlying PDPage rects.
	 * @param creator An instance of {@link PDFCreator}.
	 * @return A list of {@link StreamRect} instances.
	 */
	public List<StreamRect> toBlocks(PDFCreator creator)
	{
		// TO PREVENT RECALCULATION FOR THE SAME REQUEST
		if(blocks.isEmpty() == false)
			return blocks;
		
		Pair<Integer, Coordinate> from;
		Pair<Integer, Coordinate> to;
		
		from = creator.getAppropriatePage(position);
		// The bottom edge lies dim.getY() below position, so position is the top left corner.
		to = creator.getAppropriatePage(new Coordinate(position.getX(), position.getY() - dim.getY()));
		
		int itr;
		
		if(Objects.equals(from.getKey(), to.getKey()))
		{
			// THIS RECT IS ON THE SAME PDPAGE
			StreamRect rect = new StreamRect(new PDFRect(to.getValue(), dim, color));
			blocks.add(rect);
			return blocks;
		}
		else
		{
			// RECT SPANS ACROSS MORE THAN ONE PDPAGE
			itr = to.getKey() - from.getKey();
			itr++;
			
			Coordinate blockPosition = new Coordinate(from.getValue().getX(), creator.getPageBottom());
			// The first block runs from the page bottom up to the rect's top on its starting page.
			Dimension blockDim = new Dimension(dim.getX(), from.getValue().getY() - blockPosition.getY());
			
			while(itr-- > 0)
			{
				if(itr != 0)
				{
					StreamRect rect = new StreamRect(new PDFRect(blockPosition, blockDim, color));
					blocks.add(rect);
					
					blockPosition = new Coordinate(blockPosition.getX(), creator.getPageBottom());
					// Middle pages are filled over their full height.
					blockDim = new Dimension(blockDim.getX(), creator.getPageHeight());
				}
				else
				{
					// The last block runs from the rect's bottom up to the page top.
					blockDim = new Dimension(blockDim.getX(), creator.getPageTop() - to.getValue().getY());
					StreamRect rect = new StreamRect(new PDFRect(new Coordinate(from.getValue().getX(), to.getValue().getY()), blockDim, color));
					blocks.add(rect);
				}
			}
			
			return blocks;
		}
	}
	
	public List<StreamRect> getBlocks()
	{
		return blocks;
	}
}

package com.velrator.report.pdf.item;

import com.velrator.report.pdf.creator.Coordinate;
import com.velrator.report.pdf.creator.Dimension;
import com.velrator.report.pdf.creator.PDFCreator;
import com.velrator.report.pdf.item.property.LineProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.util.Pair;

/**
 * Line is virtually to simulate lines been drawn across a big area.<br>
 * The user just need to submit the arbitrary start and end coordinates
 * and the library will determine which underlying PDPage it should be drawn onto.
 */
public class PDFLine implements IPdfItem
{
	Coordinate fromCoor;
	Coordinate toCoor;
	LineProperty lineProperty;
	
	List<StreamLine> lineSegments;
	
	public PDFLine(Coordinate fromCoor, Coordinate toCoor, LineProperty lineProperty)
	{
		this.fromCoor = fromCoor;
		this.toCoor = toCoor;
		this.lineProperty = lineProperty;
		lineSegments = new ArrayList<>();
	}
	
	public PDFLine(float fromX, float fromY, float toX, float toY, LineProperty lineProperty)
	{
		this(new Coordinate(fromX, fromY), new Coordinate(toX, toY), lineProperty); 
	}

	@Override
	public Dimension calDimension(float wHint)
	{
		return calDimension();
	}

	public Dimension calDimension()
	{
		return new Dimension(Math.abs(toCoor.getX() - fromCoor.getX()), Math.abs(toCoor.getY() - fromCoor.getY()));
	}
	
	@Override
	public Dimension getDimension()
	{
		return calDimension();
	}
	
	public Coordinate getLineStart()
	{
		return new Coordinate(fromCoor);
	}
	
	public Coordinate getLineEnd()
	{
		return new Coordinate(toCoor);
	}
	
	public LineProperty getLineProperty()
	{
		return lineProperty;
	}
	
	public List<StreamLine> toLineSegments(PDFCreator creator)
	{
		// TO PREVENT RECALCULATION FOR THE SAME REQUEST
		if(lineSegments.isEmpty() == false)
			return lineSegments;
		
		Pair<Integer, Coordinate> fromAppPage = creator.getAppropriatePage(fromCoor);
		Pair<Integer, Coordinate> toAppPage = creator.getAppropriatePage(toCoor);
		
		Coordinate i;
		Coordinate o;
		float X_CHANGE;
		float Y_CHANGE;
		
		// LINE SEGMENT ARE ON THE SAME PDPAGE
		if(Objects.equals(fromAppPage.getKey(), toAppPage.getKey()))
		{
			lineSegments.add(new StreamLine(new PDFLine(fromAppPage.getValue(), toAppPage.getValue(), lineProperty)));
			return lineSegments;
		}
		// WHEN ON DIFFERENT PDPAGES
		else
		{
			// i always starts from the higher end, so the loop walks downward and cuts the line at
			// each page bottom.
			if((toCoor.getY() - fromCoor.getY()) < 0)
			{
				i = fromAppPage.getValue();
				o = toAppPage.getValue();
				X_CHANGE = fromCoor.getX() - toCoor.getX();
				Y_CHANGE = toCoor.getY() - fromCoor.getY();
			}
			else
			{
				i = toAppPage.getValue();
				o = fromAppPage.getValue();
				X_CHANGE = toCoor.getX() - fromCoor.getX();
				Y_CHANGE = fromCoor.getY() - toCoor.getY();
			}
			
			// One segment per page touched, e.g. pages 2 to 4 give three segments.
			int itr = Math.abs(toAppPage.getKey() - fromAppPage.getKey());
			itr++;
			Coordinate coor;
			Coordinate dest;
			
			while(itr-- > 0)
			{
				float a = 0;
				
				if(itr != 0)
				{
					// Interpolates the x where the line crosses the page bottom from the remaining
					// height on this page.
					a = i.getX() + (X_CHANGE * (i.getY() / Y_CHANGE));			
					coor = new Coordinate(a, creator.getPageBottom());
					dest = coor;
				}
				else
				{
					coor = o;
					dest = coor;
				}
				
				PDFLine pdfLine = new PDFLine(i, dest, lineProperty);
				lineSegments.add(new StreamLine(pdfLine));
				
				// The next segment starts at the top of the next page at the same x where this one
				// left off.
				i = new Coordinate(a, creator.getPageTop());
			}
			
			return lineSegments;
		}
	}
	
	public List<StreamLine> getLineSegments()
	{
		return lineSegments;
	}
}

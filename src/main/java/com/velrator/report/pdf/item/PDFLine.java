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
		
		Coordinate segmentStart;
		Coordinate lowerEnd;
		float xChange;
		float yChange;
		
		// LINE SEGMENT ARE ON THE SAME PDPAGE
		if(Objects.equals(fromAppPage.getKey(), toAppPage.getKey()))
		{
			lineSegments.add(new StreamLine(new PDFLine(fromAppPage.getValue(), toAppPage.getValue(), lineProperty)));
			return lineSegments;
		}
		// WHEN ON DIFFERENT PDPAGES
		else
		{
			// segmentStart always starts from the higher end, so the loop walks downward and cuts the
			// line at each page bottom.
			if((toCoor.getY() - fromCoor.getY()) < 0)
			{
				segmentStart = fromAppPage.getValue();
				lowerEnd = toAppPage.getValue();
				xChange = fromCoor.getX() - toCoor.getX();
				yChange = toCoor.getY() - fromCoor.getY();
			}
			else
			{
				segmentStart = toAppPage.getValue();
				lowerEnd = fromAppPage.getValue();
				xChange = toCoor.getX() - fromCoor.getX();
				yChange = fromCoor.getY() - toCoor.getY();
			}
			
			// One segment per page touched, e.g. pages 2 to 4 give three segments.
			int itr = Math.abs(toAppPage.getKey() - fromAppPage.getKey());
			itr++;
			Coordinate dest;
			
			while(itr-- > 0)
			{
				float crossX = 0;
				
				if(itr != 0)
				{
					// Interpolates the x where the line crosses the page bottom from the remaining
					// height on this page.
					crossX = segmentStart.getX() + (xChange * (segmentStart.getY() / yChange));			
					dest = new Coordinate(crossX, creator.getPageBottom());
				}
				else
				{
					dest = lowerEnd;
				}
				
				PDFLine pdfLine = new PDFLine(segmentStart, dest, lineProperty);
				lineSegments.add(new StreamLine(pdfLine));
				
				// The next segment starts at the top of the next page at the same x where this one
				// left off.
				segmentStart = new Coordinate(crossX, creator.getPageTop());
			}
			
			return lineSegments;
		}
	}
	
	public List<StreamLine> getLineSegments()
	{
		return lineSegments;
	}
}

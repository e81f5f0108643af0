package com.velrator.smc.report.common;

/**
 * Represent the table column item
 *
 */
public class Column {

	private String name;
	/**
	 * Column width in percent
	 */
	private double widthInpercent;
	/**
	 * Column real width in points
	 */
	private float width;

	/**
	 * Construct column with a specific name and width
	 * @param name the column name
	 * @param widthInPercent The column width in percent between [0, 1]
	 */
	public Column(String name, double widthInPercent) {
		this.name = name;
		// Values above 1 are read as whole percents, e.g. 25 becomes 0.25; exactly 1 means full
		// width.
		if (widthInPercent > 1) {
			widthInPercent /= 100;
		}
		this.widthInpercent = widthInPercent;
	}

	/**
	 * Construct column with a specific name and automatic width
	 * @param name the column name
	 */
	public Column(String name) {
		this.name = name;
		// A negative width marks the column as automatic; calculateWidth then splits the width
		// evenly.
		this.widthInpercent = -1;
	}

	/**
	 * @return name of this column is displayed in the header of table
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name for this column
	 *
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Column width in percent
	 */
	public double getWidthInpercent() {
		return widthInpercent;
	}

	/**
	 * Set Column width in percent
	 *
	 * @param widthInpercent
	 */
	public void setWidthInpercent(float widthInpercent) {
		this.widthInpercent = widthInpercent;
	}

	/**
	 * @return The real column width.
	 */
	public float getWidth() {
		return width;
	}

	/**
	 * Set real column width
	 *
	 * @param width
	 */
	public void setWidth(float width) {
		this.width = width;
	}

	/**
	 * Calculate the column width based on availableDrawingWidth
	 *
	 * @param availableDrawingWidth
	 * @param totalColumns
	 */
	public void calculateWidth(float availableDrawingWidth, int totalColumns) {
		// no valid percentage: share the width equally among all columns
		if (widthInpercent <= 0) {
			// Example: 500 points over 4 columns gives each column 125 points. totalColumns must
			// be non-zero.
			width = availableDrawingWidth / totalColumns;
		} else {
			// Example: 500 points at 0.3 gives 150 points, whatever the other columns use.
			width = (float) (availableDrawingWidth * widthInpercent);
		}
	}
}

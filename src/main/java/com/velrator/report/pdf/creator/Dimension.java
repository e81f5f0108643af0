package com.velrator.report.pdf.creator;

/**
 * The dimension class extending {@link Point}. <br>
 * The width and height cannot hold negative value.
 * 
 *
 */
public class Dimension extends Point {

	/**
	 * The IAE.
	 */
	private static final IllegalArgumentException EXCEPTION = new IllegalArgumentException(
			"Dimension cannot be negative");

	/**
	 * Create new Dimension with values.
	 * 
	 * @param x
	 *            the width.
	 * @param y
	 *            the height.
	 */
	public Dimension(float x, float y) {
		super(x, y);
		// Java requires super first, so validation follows it. NaN passes, since comparisons with
		// NaN are false.
		if (x < 0 || y < 0)
			throw EXCEPTION;
	}

	/**
	 * Create new Dimension from another.
	 * 
	 * @param dim
	 *            another dimension.
	 */
	public Dimension(Dimension dim) {
		super(dim);
		// The source may have been made negative through inherited setters.
		if (dim.getX() < 0 || dim.getY() < 0)
			throw EXCEPTION;
	}
}

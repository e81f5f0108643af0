package com.velrator.report.pdf.creator;

/**
 * A pair of x and y values, the base of {@link Coordinate} and {@link Dimension}.
 */
public class Point {

	/**
	 * Mutable: setX and setY change the point in place, so every holder of a shared point sees the
	 * change.
	 */
	private float x;
	private float y;

	/**
	 * Create new point with values.
	 * 
	 * @param x
	 *            the x value.
	 * @param y
	 *            the y value.
	 */
	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Create new point from another point.
	 * 
	 * @param point
	 *            another point.
	 */
	public Point(Point point) {
		// Copies the values, so the new point does not follow later changes to the old one.
		this(point.x, point.y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
}

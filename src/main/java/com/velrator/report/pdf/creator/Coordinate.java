package com.velrator.report.pdf.creator;

/**
 * The point class holding the coordinate of a point. <br>
 * Extending {@link Point} with {@link Coordinate#compareCoordinate(Coordinate)}.
 * 
 *
 */
public class Coordinate extends Point {

	/**
	 * Origin coordinate (0,0).
	 * */
	public static final Coordinate ORIGIN = new Coordinate(0f, 0f);

	/**
	 * Create new coordinate with values.
	 * 
	 * @param x
	 *            the x coordinate.
	 * @param y
	 *            the y coordinate.
	 */
	public Coordinate(float x, float y) {
		super(x, y);
	}

	/**
	 * Create new coordinate from other coordinate.
	 * 
	 * @param coor
	 *            another coordinate.
	 */
	public Coordinate(Coordinate coor) {
		super(coor);
	}

	/**
	 * Compare with a coordinate and return the coordinate closest to the
	 * origin. Closest depends on both x-axis and y-axis.
	 * 
	 * @param coor
	 *            the other coordinate to be compared.
	 * @return the closest coordinate.
	 */
	public Coordinate compareCoordinate(Coordinate coor) {
		// y is remaining the important factor
		if (this.getY() < coor.getY())
			return this;
		else if (this.getY() > coor.getY())
			return coor;
		// the y factor is equal, compare against x
		if (this.getX() < coor.getX())
			return this;
		else if (this.getX() > coor.getX())
			return coor;
		// This is reached only when x and y are both equal, so the receiver is returned. Lower y
		// ranks first and x only breaks ties, so (100, 10) wins over (0, 20).
		return this;
	}
}

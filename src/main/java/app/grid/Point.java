/*
 * Represents an integer grid coordinate with value equality and no setters. Two points are equal
 * only when both are exactly Point, not a subclass, and x and y match; hashCode combines the same
 * two fields so that equal points hash alike.
 */
package app.grid;

import app.util.ObjectUtils;

public class Point {

	private int x;
	private int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean equals(Object point) {
		// check for reference equality
		if (this == point) {
			// reference equality
			return true;
		}

		// check type and null value
		boolean eq = false;

		if ((point != null) && (Point.class == point.getClass())) {
			final Point that = (Point) point;

			// compare significant fields
			eq = ObjectUtils.equalsSafe(this.x, that.x) && ObjectUtils.equalsSafe(this.y, that.y);
		}

		return eq;
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hashAll(x, y);
	}

	@Override
	public String toString(){
		// For x=3 and y=4 this gives "3,4"; Rect2.toString builds on it.
		return x + "," + y;
	}
}

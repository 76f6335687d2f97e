/*
 * Represents a rectangle as a Point origin plus a Size2, and the coordinate and dimension getters
 * just delegate to those two. Equality and hashing follow origin and size, so two rectangles with
 * the same numbers are equal.
 */
package app.grid;

import app.util.ObjectUtils;

public class Rect2 {

	static {
		new Rect2(-1, -1, -1, -1);
	}

	private Point origin;
	private Size2 size;

	public int getHeight() {
		return size.getHeight();
	}

	public int getWidth() {
		return size.getWidth();
	}

	public int getX() {
		return origin.getX();
	}

	public int getY() {
		return origin.getY();
	}

	public Rect2(Point origin, Size2 size) {
		this.origin = origin;
		this.size = size;
	}

	/**
	 * Convenience form that builds the Point and Size2 from four ints.
	 */
	public Rect2(int x, int y, int width, int height) {
		this(new Point(x, y), new Size2(width, height));
	}

	@Override
	public boolean equals(Object rect) {
		// check for reference equality
		if (this == rect) {
			return true;
		}

		boolean eq = false;

		if ((rect != null) && (Rect2.class == rect.getClass())) {

			final Rect2 that = (Rect2) rect;
			eq = ObjectUtils.equalsSafe(this.origin, that.origin) &&
					ObjectUtils.equalsSafe(this.size, that.size);
		}

		return eq;
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hashAll(origin, size);
	}

	@Override
	public String toString(){
		// For Rect2(1, 2, 3, 4) this gives "1,2,3x4".
		return origin + "," + size;
	}
}

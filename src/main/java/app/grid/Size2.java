/*
 * Holds an integer width and height with value equality. It matches only objects of exactly Size2
 * whose width and height are both equal, and hashes those same two fields.
 */
package app.grid;

import app.util.ObjectUtils;

public class Size2 {

	private int width;
	private int height;

	public Size2(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public boolean equals(Object size) {

		if (this == size) {
			return true;
		}

		boolean eq = false;

		if ((size != null) && (Size2.class == size.getClass())) {

			final Size2 that = (Size2) size;

			// compare significant fields
			eq = ObjectUtils.equalsSafe(this.width, that.width) && ObjectUtils.equalsSafe(this.height, that.height);
		}

		return eq;
	}

	@Override
	public int hashCode() {
		return ObjectUtils.hashAll(width, height);
	}

	@Override
	public String toString(){
		// For width 3 and height 4 this gives "3x4".
		return width + "x" + height;
	}
}

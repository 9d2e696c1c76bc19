package com.solsadex.game.util;

/**
 * Mutable pair of whole numbers: a position, an offset or a size.
 */
public class V2d {
	private int x;
	private int y;

	public V2d() {
	}

	public V2d(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Goes through setX and setY so a subclass that refuses changes refuses this too.
	 */
	public void setXY(int x, int y) {
		setX(x);
		setY(y);
	}

	public void setXY(V2d v) {
		setXY(v.getX(), v.getY());
	}

	/**
	 * Plain int sums, so very large values wrap.
	 */
	public void add(V2d v) {
		setXY(x + v.getX(), y + v.getY());
	}
}

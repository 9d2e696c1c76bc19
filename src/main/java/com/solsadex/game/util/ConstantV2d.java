package com.solsadex.game.util;

/**
 * V2d that cannot be changed after it is made.
 */
public class ConstantV2d extends V2d {

	/**
	 * setXY and add also throw, because both go through setX.
	 */
	public ConstantV2d(int x, int y) {
		super(x, y);
	}

	@Override
	public void setX(int x) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setY(int y) {
		throw new UnsupportedOperationException();
	}
}

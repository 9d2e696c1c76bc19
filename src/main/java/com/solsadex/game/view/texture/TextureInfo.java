package com.solsadex.game.view.texture;

import com.solsadex.game.util.V2d;

/**
 * Image textures/&lt;name&gt;.png holding length frames of equal width side by side. The size,
 * one frame's, is set by the view when it loads the image.
 */
public class TextureInfo implements Pack {
	private final String name;
	private final int length;
	/**
	 * This class never reads it; the value is only held for its user.
	 */
	private int privateData;
	/**
	 * Stays -1 until setLastUseTime is first called.
	 */
	private long lastUseTime = -1;
	/**
	 * Can go back to false, as on low memory, so drawing code checks it each time.
	 */
	private boolean loaded = false;
	private final V2d size = new V2d();

	public TextureInfo(String name, int length) {
		this.name = name;
		this.length = length;
	}

	@Override
	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	@Override
	public int getPrivateData() {
		return privateData;
	}

	@Override
	public void setPrivateData(int privateData) {
		this.privateData = privateData;
	}

	@Override
	public void setLastUseTime(long currentTime) {
		lastUseTime = currentTime;
	}

	@Override
	public long getLastUseTime() {
		return lastUseTime;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public int getWidth() {
		// Width lives in size, so setWidth and getSize().setX change the same value.
		return size.getX();
	}

	@Override
	public void setWidth(int width) {
		size.setX(width);
	}

	@Override
	public V2d getSize() {
		return size;
	}
}

/*
 * Describes a text texture: the string, font size, color and optional font, plus the state Texture
 * requires (private data, last use time, loaded flag and size). With the three-argument
 * constructor the font stays null. Size starts at zero until setSize fills it.
 */
package com.solsadex.game.view.texture;

import com.solsadex.game.util.V2d;

public class TextInfo implements Texture{
	private int privateData = 0;
	private int fontSize;
	private int color;
	private String text;
	private String font;
	/**
	 * Stays -1 until setLastUseTime is first called.
	 */
	private long lastUseTime = -1;
	private boolean loaded = false;
	private V2d size = new V2d();

	public TextInfo(String text, int size, int color) {
		this.text = text;
		fontSize = size;
		this.color = color;
	}

	public TextInfo(String text, int size, int color, String font) {
		this.text = text;
		fontSize = size;
		this.color = color;
		this.font = font;
	}


	public String getText() {
		return text;
	}

	public String getFont() {
		return font;
	}

	@Override
	public void setPrivateData(int privateData) {
		this.privateData = privateData;
	}

	@Override
	public int getPrivateData() {
		return privateData;
	}

	@Override
	public void setLastUseTime(long currentTime) {
		this.lastUseTime = currentTime;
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
	public V2d getSize() {
		return size;
	}

	public int getColor() {
		return color;
	}

	/**
	 * Changes the existing size object in place, so anyone holding getSize sees the new values.
	 */
	public void setSize(int width, int height) {
		size.setXY(width, height);
	}

	public int getFontSize() {
		return fontSize;
	}
}

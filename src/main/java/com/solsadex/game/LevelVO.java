package com.solsadex.game;

/**
 * A level as the menu lists it.
 */
public class LevelVO {
	private final String name;
	/**
	 * Set once by getLevels; later completions need a new listing to show.
	 */
	private final boolean accessible;

	public LevelVO(String name, boolean accessible) {
		this.name = name;
		this.accessible = accessible;
	}

	public String getName() {
		return name;
	}

	public boolean isAccessible() {
		return accessible;
	}
}

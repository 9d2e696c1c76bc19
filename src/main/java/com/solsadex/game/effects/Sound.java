package com.solsadex.game.effects;

/**
 * A sound effect, named after its file.
 */
public class Sound {
	private final String name;

	/**
	 * equals is not overridden, so two sounds with one name are distinct objects.
	 */
	public Sound(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

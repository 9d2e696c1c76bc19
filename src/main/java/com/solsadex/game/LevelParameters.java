package com.solsadex.game;

/**
 * How a level is played: the difficulty chosen in the menu, 0 to 2.
 */
public class LevelParameters {
	/**
	 * Hit points are scaled by (difficulty + 1) / 2, so 1 plays as written.
	 */
	private final int difficulty;

	public LevelParameters(int difficulty) {
		this.difficulty = difficulty;
	}

	public int getDifficulty() {
		return difficulty;
	}
}

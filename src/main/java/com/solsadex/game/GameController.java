package com.solsadex.game;

import java.util.List;

/**
 * Plays one level for the engine.
 */
public abstract class GameController {

	/**
	 * @param maps the names of the levels that may be played
	 */
	public static GameController createInstance(GameListener gameListener, List<String> maps) {
		// maps may be null, in which case every level file is listed.
		return new GameControllerImpl(gameListener, maps);
	}

	public abstract void start(boolean newGame, String saveSlot, String level, LevelParameters parameters);

	public abstract void release();
}

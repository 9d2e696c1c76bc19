package com.solsadex.game;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.task.TaskExecutor;

/**
 * What the game's parts share: the task executor and the engine's services.
 */
public class GameContext {
	private final GameListener gameListener;
	private final TaskExecutor taskExecutor;

	public GameContext(GameListener gameListener, TaskExecutor taskExecutor) {
		this.gameListener = gameListener;
		this.taskExecutor = taskExecutor;
	}

	public TaskExecutor getTaskExecutor() {
		return taskExecutor;
	}

	/**
	 * Fetched from the listener on every call rather than kept here.
	 */
	public EffectsManager getEffectsManager() {
		return gameListener.getEffectsManager();
	}
}

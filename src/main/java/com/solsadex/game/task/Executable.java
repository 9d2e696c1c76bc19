package com.solsadex.game.task;

import com.solsadex.game.event.Event;
import com.solsadex.game.model.Playable;

/**
 * Runs tasks that hand an event to a target after a delay in milliseconds.
 */
public interface Executable {

	void addTask(Playable target, Event event, long delay);

	/**
	 * Hands on every task due now; the rest stay queued.
	 */
	void execute();
}

package com.solsadex.game.event;

/**
 * What a scheduled task tells its target.
 */
public enum Event {
	/**
	 * The spawn and end events are scheduled by the controller through its task executor.
	 */
	DialogClosedEvent, MonsterSpawnEvent, EndGameEvent
}

package com.solsadex.game.model;

import com.solsadex.game.event.Event;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;

/**
 * What the view draws, updates every frame and hands clicks and events to.
 */
public interface Playable {

	SpriteModel getSpriteModel();

	/**
	 * TaskExecutor.execute() delivers due events here, on the thread that calls execute().
	 */
	void onEvent(Event event);

	void update();

	/**
	 * @param position the clicked point in map pixels
	 */
	void onClick(V2d position);
}

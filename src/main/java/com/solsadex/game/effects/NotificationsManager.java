package com.solsadex.game.effects;

/**
 * Messages to the player: the dialog at the start of a level and short notifications.
 */
public interface NotificationsManager {

	void showDialog(String text);

	String getDialogText();

	/**
	 * Takes a string name that the engine looks up, not the text itself.
	 */
	void showNotification(String name);
}

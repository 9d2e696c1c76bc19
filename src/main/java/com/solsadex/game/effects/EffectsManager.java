package com.solsadex.game.effects;

/**
 * Sound, music and vibration of the game.
 */
public interface EffectsManager {

	void vibrate(int time);

	void playSound(Sound sound);

	/**
	 * This is the form the level calls when its start dialog closes.
	 */
	void playMusic();

	void playMusic(String musicName);

	void setSoundsVolume(float volume);
}

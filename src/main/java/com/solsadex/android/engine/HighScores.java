/*
 * Keeps one best score for each level and mode in the settings, and replaces it only when the new
 * score is strictly higher.
 */
package com.solsadex.android.engine;

import android.app.Activity;

import com.solsadex.android.engine.io.FilesManagerImpl;

/**
 * Keeps the best score of each level and mode in the settings.
 */
public class HighScores {
	private static final String HIGHSCORE_PREFIX = "highscore_";
	private final Activity activity;

	public HighScores(Activity activity) {
		this.activity = activity;
	}

	public void sendScore(int score, int mode, String level) {
		FilesManagerImpl filesManager = new FilesManagerImpl(activity);
		// For example, level "3" and mode 1 give the key highscore_3_1.
		String name = HIGHSCORE_PREFIX + level + "_" + mode;
		// A key that was never saved reads as "0", so the first positive score is stored.
		if (score > Integer.parseInt(filesManager.readSetting(name, "0"))) {
			filesManager.saveSetting(name, String.valueOf(score));
		}
		filesManager.release();
	}
}

/*
 * Game-side contract for reporting results, difficulty, level times and errors, and for setting a
 * referrer.
 */
package com.solsadex.game;

public interface Analytics {

	void trackError(String errorCategory, String error);

	void trackDifficulty(int difficulty, String currentLevelName);

	void trackLevelTime(long time, String currentLevelName);

	void trackGameEnd(boolean victory, String currentLevelName);
	
    boolean setReferrer(String campaign);

}

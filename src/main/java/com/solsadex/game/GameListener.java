package com.solsadex.game;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.FilesManager;

public interface GameListener {

    Analytics getAnalytics();

    void onEndGame();

    void sendScore(int score, int numberOfChallenges, String levelName);

    /**
     * Passes the longest press in milliseconds that still counts as a click, and how far in pixels
     * a finger moves before it scrolls the map.
     */
    void setUserInputParameters(int longClickTime, int movingMinimumRange);

    void setAdvertVisible(boolean value);

    FilesManager getFilesManager();

    EffectsManager getEffectsManager();

    NotificationsManager getNotificationsManager();

    void registerPlayable(Playable player);

    void registerTiledBackground(TiledBackground background);

    void registerExecutable(Executable executable);

    void sendCaughtException(Exception exception);

    /**
     * Adds a key and value to later bug reports.
     */
    void putCustomDataForBugReport(String key, String value);

}

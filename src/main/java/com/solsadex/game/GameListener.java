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
     * Passes the input area size in pixels.
     */
    void setUserInputParameters(int width, int height);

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
    void putCustomDataForBugReport(String string, String val);

}

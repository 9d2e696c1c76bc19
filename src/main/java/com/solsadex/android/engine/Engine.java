/*
 * Connects an Android activity to the game: the constructor builds the files manager, the game
 * view, the effects and notifications managers, an optional advert and analytics, sets the view as
 * the activity's content and installs a process-wide uncaught exception handler. Stored settings
 * for sounds, vibration and music are read as strings and pushed into the effects manager during
 * construction. As the GameListener it forwards executables, playables, tiled backgrounds and
 * input parameters to the GameView and hands its managers to game code. The activity is expected
 * to forward onPause, onKeyDown, onLowMemory and release; after release the getters for managers
 * and analytics return null.
 */
package com.solsadex.android.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Debug;
import android.view.KeyEvent;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.engine.view.GameView;
import com.solsadex.android.util.Advert;
import com.solsadex.android.util.AndroidAnalytics;
import com.solsadex.android.util.EngineUncaughtExceptionHandler;
import com.solsadex.game.Analytics;
import com.solsadex.game.GS;
import com.solsadex.game.GameListener;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.NotificationsManager;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.FilesManager;

import org.acra.ErrorReporter;

public class Engine implements GameListener {
	private EffectsManagerImpl effectsManager;
	private GameView gameView;
	private Executable executable;
	private Playable playable;
	private boolean debuggingStarted = false;
	private Activity activity;
	private FilesManagerImpl filesManager;
	private NotificationsManagerImpl notificationsManager;
	private AndroidAnalytics analytics;
	private HighScores highScores;
	private Advert advert;

	/**
	 * showAds decides whether an Advert is created; without one, setAdvertVisible and release skip
	 * the advert.
	 */
	public Engine(Activity activity, boolean showAds) {
		this.activity = activity;
		highScores = new HighScores(activity);
		filesManager = new FilesManagerImpl(activity);
		gameView = new GameView(activity, filesManager);
		// The effects manager opens its sound assets through the view's context.
		effectsManager = new EffectsManagerImpl(gameView.getContext());
		// Boolean.valueOf yields true only for the text "true" in any case, so any other stored
		// value turns the feature off; the "true" defaults keep features on when nothing is
		// stored.
		effectsManager.setSounds(Boolean.valueOf(filesManager.readSetting(EngineStatics.PREFERENCE_SOUNDS, EngineStatics.DEFAULT_SOUNDS)));
		effectsManager.setVibrate(Boolean.valueOf(filesManager.readSetting(EngineStatics.PREFERENCE_VIBRATE, EngineStatics.DEFAULT_VIBRATE)));
		effectsManager.setMusic(Boolean.valueOf(filesManager.readSetting(EngineStatics.PREFERENCE_MUSIC, EngineStatics.DEFAULT_MUSIC)));
		notificationsManager = new NotificationsManagerImpl(gameView.getContext(), activity);
		activity.setContentView(gameView);

		if (showAds) {
			advert = new Advert(activity);
		}
		analytics = new AndroidAnalytics(activity.getApplicationContext());
        // Replaces the default handler for the whole process, so it covers every thread that has
        // no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new EngineUncaughtExceptionHandler());
	}
	

	@Override
	public void registerExecutable(Executable executable) {
		// The reference is kept here as well as in the view so getExecutable can return it.
		this.executable = executable;
		gameView.registerExecutable(executable);
	}

	@Override
	public void registerPlayable(Playable playable) {
		this.playable = playable;
		gameView.registerPlayable(playable);
	}
	
	@Override
	public void registerTiledBackground(TiledBackground tiledBackground) {
		gameView.registerTiledBackground(tiledBackground);
	}

	@Override
	public void setUserInputParameters(int longClickTime, int movingMinimumRange) {
		gameView.setUserInputParameters(longClickTime, movingMinimumRange);
	}

	@Override
	public void setAdvertVisible(boolean visible) {
		if (advert != null) {
			advert.setVisible(visible);
		}
	}

	public void onPause() {
		gameView.stop();
		gameView.onPause();
		gameView.release();
	}

	/**
	 * Frees the advert if one exists and each manager, then drops the references; highScores and
	 * activity stay set.
	 */
	public void release() {
		if (advert != null) {
			advert.release();
		}
		filesManager.release();
		effectsManager.release();
		playable = null;
		executable = null;
		notificationsManager.release();
		notificationsManager = null;
		analytics.release();
		gameView = null;
		filesManager = null;
		analytics = null;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// In debug builds the menu key toggles method tracing into "game.trace" instead of
		// reaching the game: the first press starts tracing, the next stops it.
		if (GS.DEBUG && keyCode == KeyEvent.KEYCODE_MENU) {
			if (!debuggingStarted) {
				debuggingStarted = true;
				Debug.startMethodTracing("game.trace");
			} else {
				debuggingStarted = false;
				Debug.stopMethodTracing();
			}
		}
		else {
			// After release gameView is null, so keys are then reported as not handled.
			result = gameView != null ? gameView.onKeyDown(keyCode, event) : false;
		}
		return result;
	}
	


	@Override
	public EffectsManager getEffectsManager() {
		return effectsManager;
	}
	
	@Override
	public FilesManager getFilesManager() {
		return filesManager;
	}

	@Override
	public NotificationsManager getNotificationsManager() {
		return notificationsManager;
	}

	public Context getContext() {
		// Relies on gameView, so it must be called before release.
		return gameView.getContext();
	}


	public Executable getExecutable() {
		return executable;
	}


	public Playable getPlayable() {
		return playable;
	}


	@Override
	public Analytics getAnalytics() {
		return analytics;
	}


	@Override
	public void onEndGame() {
		// Ending the game closes the hosting activity.
		activity.finish();
		
	}


	@Override
	public void putCustomDataForBugReport(String key, String value) {
		// The pair is attached to crash reports that the error reporter sends later.
		ErrorReporter.getInstance().putCustomData(key, value);		
	}


	@Override
	public void sendScore(int score, int mode, String level) {
		highScores.sendScore(score, mode, level);
		
	}


	@Override
	public void sendCaughtException(Exception exception) {
		// Reports an exception that was caught, without ending the app.
		ErrorReporter.getInstance().handleException(exception);		
	}


	public void onLowMemory() {
		gameView.onLowMemory();		
	}
}

/*
 * Sends game and error events to the Google Analytics tracker and acts as the shared Analytics
 * instance. The constructor starts a tracking session only when a context is given and no debugger
 * is attached. Otherwise the tracker stays null and every tracking call does nothing. Each event
 * is posted to a Handler and then sent from an AsyncTask, so the tracker call runs off the
 * caller's thread. release() sends pending hits, stops the session and clears the tracker, after
 * which events are dropped.
 */
package com.solsadex.android.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.solsadex.android.engine.R;
import com.solsadex.game.Analytics;

import org.acra.ErrorReporter;

public class AndroidAnalytics implements Analytics {

	private static final String CATEGORY_GAME = "Game";
	private static final String CATEGORY_ERROR = "Error";
	private static final String TYPE_DEFEATED = "Defeated";
	private static final String TYPE_WIN = "Win";
	private static final String TIME = "Time";
	private static final String DIFFICULTY = "Difficulty";
	private static final String START_TAG = "/start";
	/**
	 * Holds the most recently constructed instance, because every constructor call overwrites it.
	 */
	private static Analytics analytics;
	private GoogleAnalyticsTracker tracker;
	private Handler mHandler;

	public static Analytics getInstance() {
		if (analytics == null) {
			// If no instance exists yet, this builds one with a null context, which has no tracker
			// and ignores all events.
			analytics = new AndroidAnalytics(null);
		}
		return analytics;
	}

	public AndroidAnalytics(Context context) {
		if (!Debug.isDebuggerConnected() && context != null) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession(
					context.getString(R.string.analitics_token), context);
			tracker.setDispatchPeriod(Integer.parseInt(context
					.getString(R.string.analitics_dispatch_period)));
			tracker.trackPageView(START_TAG);
			// The Handler is created only together with the tracker, which is why trackMessage
			// checks the tracker before it uses mHandler.
			mHandler = new Handler();		
		}
		analytics = this;
	}

	public void release() {
		if (tracker != null) {
			// Sends queued hits before the session stops so they are not lost.
			tracker.dispatch();
			tracker.stopSession();
			tracker = null;
		}
	}

	@Override
	public void trackGameEnd(boolean victory, String currentLevelName) {
		trackMessage(CATEGORY_GAME, victory ? TYPE_WIN : TYPE_DEFEATED,
				currentLevelName, 0);
	}

	@Override
	public void trackDifficulty(int difficulty, String currentLevelName) {
		trackMessage(CATEGORY_GAME, DIFFICULTY, currentLevelName, difficulty);
	}

	@Override
	public void trackLevelTime(long time, String currentLevelName) {
		// The time is cast to int, so values above Integer.MAX_VALUE wrap around.
		trackMessage(CATEGORY_GAME, TIME, currentLevelName, (int) time);
	}

	@Override
	public void trackError(String errorCategory, String error) {
		trackMessage(CATEGORY_ERROR, errorCategory, error, 1);
	}

	@Override
	public boolean setReferrer(String referrer) {
		boolean res = false;
		if (tracker != null) {
			try {
				res = tracker.setReferrer(referrer);
			} catch (Exception e) {
			      // A tracker failure is reported to ACRA and the method returns false.
			      ErrorReporter.getInstance().handleException(e);
			}
		}
		return res;
	}

	private void trackMessage(String category, String action, String label,
			int value) {
		if (tracker != null) {
			try {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								// Reads the field once, because release() may clear it between
								// posting and running; the local copy keeps the check and the call
								// consistent.
								GoogleAnalyticsTracker trackerCopy = tracker;
								if (trackerCopy != null) {
									trackerCopy.trackEvent(category, action,
											label, value);
								}
								return null;
							}
						}.execute();
					}
				});
			} catch (Exception e) {
			      ErrorReporter.getInstance().handleException(e);
			}
		}
	}
}

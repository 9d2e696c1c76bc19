/*
 * Stand-in for the analytics service's client library, which cannot be had here. It sends
 * nothing: the events of an open session are queued, and dispatch() writes them to the log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final ArrayList<String> events = new ArrayList<>();
	private String accountId;
	private String referrer;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
	}

	/**
	 * Ignored in this stub; the real tracker dispatches on this period, but here events reach the
	 * log only through dispatch().
	 */
	public void setDispatchPeriod(int seconds) {
	}

	public void trackPageView(String page) {
		queue("page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		queue("event " + category + " " + action + " " + label + " " + value);
	}

	private synchronized void queue(String event) {
		if (accountId != null) {
			events.add(event);
		}
	}

	/**
	 * Only while a session is open.
	 */
	public synchronized boolean setReferrer(String referrer) {
		if (accountId == null) {
			return false;
		}
		this.referrer = referrer;
		return true;
	}

	public synchronized boolean dispatch() {
		for (String event : events) {
			Log.i(TAG, accountId + " " + event + (referrer != null ? " referrer " + referrer : ""));
		}
		events.clear();
		return true;
	}

	public synchronized void stopSession() {
		accountId = null;
	}
}

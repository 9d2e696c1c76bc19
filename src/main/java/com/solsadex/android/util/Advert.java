/*
 * Adds an ad banner to the bottom of the activity's content, full width and 50 dp high. The banner
 * can be hidden or removed from its parent.
 */
package com.solsadex.android.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdView;
import com.solsadex.android.engine.R;

/**
 * The ad banner at the bottom of the game screen.
 */
public class Advert {
	private static final int HEIGHT_DP = 50;
	private AdView adView;

	public Advert(Activity activity) {
		adView = new AdView(activity, activity.getString(R.string.ads_id));
		// The height in pixels is 50 times the screen density. For example, a density of 1.5 gives
		// 75 pixels.
		activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (HEIGHT_DP * activity.getResources().getDisplayMetrics().density), Gravity.BOTTOM));
	}

	public void setVisible(boolean visible) {
		adView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void release() {
		((ViewGroup) adView.getParent()).removeView(adView);
		adView = null;
	}
}

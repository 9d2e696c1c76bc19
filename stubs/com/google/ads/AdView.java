/*
 * Stand-in for the ad network's banner view, which cannot be had here: a solid bar with the word
 * "Ad". It loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
	private final Paint paint = new Paint();

	public AdView(Activity activity, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.rgb(40, 40, 120));
		setContentDescription("Ad " + adUnitId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.WHITE);
		paint.setTextSize(getHeight() / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.65f, paint);
	}
}

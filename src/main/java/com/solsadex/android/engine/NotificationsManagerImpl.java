package com.solsadex.android.engine;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.solsadex.game.effects.NotificationsManager;

/**
 * Shows the level's start dialog through the activity, and notifications as toasts of the
 * "notification_" strings.
 */
public class NotificationsManagerImpl implements NotificationsManager {
	private Context context;
	private Activity activity;
	private String dialogText;

	public NotificationsManagerImpl(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * The activity's onCreateDialog reads the text back with getDialogText.
	 */
	@Override
	public void showDialog(String text) {
		// The text must be set before showDialog, because onCreateDialog reads it back through
		// getDialogText.
		dialogText = text;
		activity.showDialog(0);
	}

	@Override
	public String getDialogText() {
		return dialogText;
	}

	@Override
	public void showNotification(String name) {
		// The string is looked up by name at run time. An unknown name gives id 0, and getString
		// then throws.
		int id = context.getResources().getIdentifier(EngineStatics.NOTIFICATION_PREFIX + name, "string",
				context.getPackageName());
		Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
	}

	/**
	 * After release, any call on this object throws NullPointerException.
	 */
	public void release() {
		context = null;
		activity = null;
	}
}

/*
 * Provides the game's file access on Android. Settings are strings in one private
 * shared-preferences file, and they are written with commit. Files are read from the packaged
 * assets. If listing an assets directory fails, the error is logged and an empty array is
 * returned, so no exception reaches the caller.
 */
package com.solsadex.android.engine.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsadex.android.engine.EngineStatics;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.L;

import java.io.IOException;
import java.io.InputStream;

/**
 * Settings in the application's shared preferences; files from its assets.
 */
public class FilesManagerImpl implements FilesManager {
	private Context context;
	private SharedPreferences preferences;

	public FilesManagerImpl(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(EngineStatics.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public String readSetting(String name, String defaultValue) {
		return preferences.getString(name, defaultValue);
	}

	@Override
	public void saveSetting(String name, String value) {
		// commit writes the change to storage before it returns.
		preferences.edit().putString(name, value).commit();
	}

	@Override
	public InputStream openFile(String path) throws IOException {
		return context.getAssets().open(path);
	}

	@Override
	public String[] listFiles(String dir) {
		// Callers never get an exception from this method; on failure they get zero names.
		try {
			return context.getAssets().list(dir);
		} catch (IOException e) {
			L.error(this, "Cannot list " + dir, e);
			return new String[0];
		}
	}

	public void release() {
		context = null;
		preferences = null;
	}
}

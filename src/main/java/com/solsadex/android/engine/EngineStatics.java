/*
 * Holds constants shared by the engine: preference keys and their default values, asset
 * directories and file name parts, resource and bitmap limits and a font path. Defaults are
 * strings because settings are read back as text and parsed by callers, as Engine does with
 * Boolean.valueOf. SOUND_DIR ends in a slash so paths concatenate directly, giving SOUNDTRACK the
 * value "gamesounds/soundtrack.mp3" and a sound name placed between SOUND_DIR and SOUND_TYPE.
 */
package com.solsadex.android.engine;

public final class EngineStatics {
	public static final String BACKUP_PREFERENCES = "towergame";
	public static final String BACKUP_PREFERENCES_KEY = "user_preferences";
	public static final String PREFERENCES_NAME = "TowerGamePreferences";
	public static final String PREFERENCE_SOUNDS = "sound";
	public static final String PREFERENCE_VIBRATE = "vibrate";
	public static final String PREFERENCE_MUSIC = "music";
	public static final String PREFERENCE_LANGUAGE = "language";
	public static final String PREFERENCE_HOWTO = "howto";

	public static final String DEFAULT_SOUNDS = "true";
	public static final String DEFAULT_VIBRATE = "true";
	public static final String DEFAULT_MUSIC = "true";
	
	public static final String PREFERENCE_DIFFICULTY = "difficulty";
	public static final String DEFAULT_DIFFICULTY = "1";
    public static final String DEFAULT_HOWTO = "true";

	public static final String SETTINGS_FILE = "settings.dat";
	public static final String LEVEL_NAME_PREFIX = "level_";
	public static final String LEVEL_NAME_SUFFIX = "_";
	public static final String SETTINGS_PREFIX = "settings_";
	public static final String SETTINGS_SUFFIX = ".dat";
	public static final String NOTIFICATION_PREFIX = "notification_";
	public static final String TEXTURES_DIR = "textures";
	public static final String SOUND_DIR = "gamesounds/";
	/**
	 * Another name for SOUND_DIR with the same value.
	 */
	public static final String SOUNDS_DIR = SOUND_DIR;
	public static final String SOUNDTRACK = SOUND_DIR + "soundtrack.mp3";
	public static final String SOUND_TYPE = ".mp3";
	/**
	 * Resolves to "textures/tiles"; GROUNDS_DIR is built the same way.
	 */
	public static final String TILES_DIR = TEXTURES_DIR + "/" + "tiles";
	public static final String GROUNDS_DIR = TEXTURES_DIR + "/" + "grounds";
	public static final int TILE_SIZE = 32;
	/**
	 * Unlike the other limits this field is not final, so its value can be changed at runtime.
	 */
	public static int MAX_LOADED_RESOURCES = 6000000;
	public static final int MAX_LOADED_BITMAPS = 4000000;
	public static final int UNLOADING_BITMAPS_COUNT = 10;
	public static final int UNLOADING_TEXTURES_COUNT = 3;
	public static final String FONT = "fonts/celtichd.ttf";

	

	/**
	 * Extension strings are written without a leading dot.
	 */
	public static final class FileTypes {
		public static final String PNG = "png";
		public static final String JPG = "jpg";
		public static final String TILESET = "tileset";
	}

}

package com.solsadex.game.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Settings, kept as strings, and the game's read-only data files.
 */
public interface FilesManager {

	String readSetting(String name, String defaultValue);

	/**
	 * Every value is text; numbers and flags are stored as "1" or "true".
	 */
	void saveSetting(String name, String value);

	InputStream openFile(String path) throws IOException;

	/**
	 * @return the names of the files in dir, none when it cannot be read
	 */
	String[] listFiles(String dir);
}

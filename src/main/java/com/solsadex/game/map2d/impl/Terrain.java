/*
 * Loads the terrain types from terrain.txt when it is constructed and looks them up by numeric id.
 * Lines that do not split into exactly two words are skipped. A later line with the same id
 * replaces the earlier one. An unknown id returns null.
 */
package com.solsadex.game.map2d.impl;

import com.solsadex.game.util.FilesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The terrain types listed in terrain.txt, one "id tileset" a line.
 */
public class Terrain {
	private static final String TERRAIN_FILE = "terrain.txt";

	private final HashMap<Integer, TerrainType> types = new HashMap<>();

	public Terrain(FilesManager filesManager) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(filesManager.openFile(TERRAIN_FILE), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				if (parts.length == 2) {
					int id = Integer.parseInt(parts[0]);
					types.put(id, new TerrainType(id, parts[1]));
				}
			}
		}
	}

	public TerrainType getTerrainById(int id) {
		return types.get(id);
	}
}

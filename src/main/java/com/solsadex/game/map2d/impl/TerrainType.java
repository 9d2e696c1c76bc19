package com.solsadex.game.map2d.impl;

/**
 * A kind of terrain; its name names its tileset.
 */
public class TerrainType {
	/**
	 * The id is kept only here; getName is the sole accessor.
	 */
	private final int id;
	private final String name;

	public TerrainType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * This is also the tileset's name, so it must match it exactly.
	 */
	public String getName() {
		return name;
	}
}

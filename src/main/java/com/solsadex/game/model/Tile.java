package com.solsadex.game.model;

import com.solsadex.game.map2d.impl.TerrainType;
import com.solsadex.game.util.V2d;

/**
 * A small tile inside its big tile: its place there, counted in small tiles, and the cell (column,
 * row) of its terrain's tileset that shows it.
 */
public class Tile {
	/**
	 * Counted in small tiles inside the big tile, not in pixels.
	 */
	private final V2d position;
	private final TerrainType terrainType;
	/**
	 * As bytes, column and row reach at most 127; larger tilesets need a wider type.
	 */
	private final byte column;
	private final byte row;

	public Tile(V2d position, TerrainType terrainType, byte column, byte row) {
		this.position = position;
		this.terrainType = terrainType;
		this.column = column;
		this.row = row;
	}

	public V2d getPosition() {
		return position;
	}

	public TerrainType getTerrainType() {
		return terrainType;
	}

	public byte getColumn() {
		return column;
	}

	public byte getRow() {
		return row;
	}
}

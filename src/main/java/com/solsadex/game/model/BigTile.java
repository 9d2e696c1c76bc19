package com.solsadex.game.model;

import com.solsadex.game.util.V2d;

import java.util.ArrayList;

/**
 * A square of the map: its ground, the small tiles on it, and where it is on the map and on the
 * screen.
 */
public class BigTile {
	private final int size;
	private V2d mapPos;
	/**
	 * Final and changed in place, so callers holding it see later screen positions.
	 */
	private final V2d position = new V2d();
	private byte groundType;
	/**
	 * The list is shared with callers: getTiles returns it and setTiles stores the given one, not
	 * copies.
	 */
	private ArrayList<Tile> tiles = new ArrayList<>();

	public BigTile(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public void setMapPos(V2d mapPos) {
		this.mapPos = mapPos;
	}

	/**
	 * Position on the screen in pixels, set while the tile is visible.
	 */
	public V2d getPosition() {
		return position;
	}

	public byte getGroundType() {
		return groundType;
	}

	public void setGroundType(byte groundType) {
		this.groundType = groundType;
	}

	public ArrayList<Tile> getTiles() {
		return tiles;
	}

	public void setTiles(ArrayList<Tile> tiles) {
		this.tiles = tiles;
	}
}

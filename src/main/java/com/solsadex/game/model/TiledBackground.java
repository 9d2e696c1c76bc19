/*
 * Keeps a grid of big tiles covering a map and a pixel offset into it, and works out which big
 * tiles fall on screen and where to draw them. The offset is changed by addOffset, setScreenSize,
 * setCenter, or update following a playable's sprite, and each path ends in setOffset. setOffset
 * clamps the offset to the map, then rebuilds visibleBigTiles and gives each listed tile a
 * screen-relative position. readTiledBackground builds an instance from a binary stream.
 * setScreenSize should come before other offset changes, since clamping and tile counts use the
 * screen size.
 */
package com.solsadex.game.model;

import com.solsadex.game.map2d.impl.Terrain;
import com.solsadex.game.util.ConstantV2d;
import com.solsadex.game.util.V2d;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TiledBackground {

	protected String mapName = "";
	/** смещение по x,y видимой области карты в пикселях. */
	protected V2d offset = new V2d(0,0);
	/** размер экрана. */
	protected V2d screenSize = new V2d(-100, -100);
	/** big tiles, которые нужно рисовать на экране. */
	protected ArrayList<BigTile> visibleBigTiles = new ArrayList<>();
	/** размер карты в тайлах. */
	protected V2d mapTilesSize;
	/** размер квадрата большого тайла. */
	protected int bigTileSize;
	/** размер карты в пикселях. */
	protected V2d mapPixelSize;
	/** big tiles. */
	protected BigTile[][] bigTiles;
	/**
	 * Playable whose sprite position update keeps centred; update does nothing while this is null.
	 */
	private Playable movablePlayable;

	protected TiledBackground(){}
	/**
	 *
	 * @param mapTilesSize размер карты в тайлах.
	 * @param bigTileSize размер квадрата большого тайла.
	 */
	public TiledBackground(V2d mapTilesSize, int bigTileSize) {
		this.mapTilesSize = mapTilesSize;
		this.bigTileSize = bigTileSize;
		this.mapPixelSize = new ConstantV2d(
				mapTilesSize.getX() * bigTileSize, mapTilesSize.getY()	* bigTileSize);
		// The grid is indexed [x][y], and each tile stores its own grid coordinates; map pixel
		// size is tile count times bigTileSize.
		bigTiles = new BigTile[mapTilesSize.getX()][mapTilesSize.getY()];
		for (int x = 0; x < mapTilesSize.getX(); x++) {
			for (int y = 0; y < mapTilesSize.getY(); y++) {
				bigTiles[x][y] = new BigTile(bigTileSize);
				bigTiles[x][y].setMapPos(new V2d(x, y));
			}
		}
	}

	public ArrayList<BigTile> getVisibleBigTiles() {
		return visibleBigTiles;
	}

	/**
	 * Position is taken as the centre, and the box is tested against 0..screenSize in screen
	 * pixels; e.g. position (-10,50) with size (40,40) has right edge 10 >= 0, so it counts as
	 * visible.
	 */
	public boolean isVisible(V2d position, V2d size) {
		return	screenSize != null &&
				position.getX() - (size.getX() / 2) <= screenSize.getX() &&
				position.getY() - (size.getY() / 2) <= screenSize.getY() &&
				position.getX() + (size.getX() / 2) >= 0 &&
				position.getY() + (size.getY() / 2) >= 0;
	}

	/**
	 * The shared offset object is changed in place, then clamped and the visible list rebuilt.
	 */
	public void addOffset(V2d deltaOffset) {
		offset.add(deltaOffset);
		setOffset(offset);
	}

	private void setOffset(V2d newOffset) {
		// Maximum offset is map size minus screen size; e.g. map 1000 px and screen 800 gives 200,
		// so 250 clamps to 200, while a map narrower than the screen pins the offset to 0.
		int xScreenDelta = mapPixelSize.getX() - screenSize.getX();
		int yScreenDelta = mapPixelSize.getY() - screenSize.getY();
		if (offset.getX() > xScreenDelta) {
			offset.setX(xScreenDelta > 0? xScreenDelta : 0);
		} else if (offset.getX() < 0) {
			offset.setX(0);
		}
		if (offset.getY() > yScreenDelta) {
			offset.setY(yScreenDelta > 0 ? yScreenDelta : 0);
		} else if (offset.getY() < 0) {
			offset.setY(0);
		}

		visibleBigTiles.clear();
		// Example with bigTileSize 64, offset x 100 and screen width 800: startx 1, deltax 36, and
		// ceil(836/64) gives 14 columns, so tiles 1..14 cover pixels 64..959 around the visible
		// 100..899.
		int startx = offset.getX() / bigTileSize;
		int starty = offset.getY() / bigTileSize;
		int deltax = offset.getX() % bigTileSize;
		int deltay = offset.getY() % bigTileSize;
		int xwidth = (int) Math.ceil((screenSize.getX() + deltax) / (double) bigTileSize);
		int ywidth = (int) Math.ceil((screenSize.getY() + deltay) / (double) bigTileSize);

		// Both loops also stop at the map edge, so the last row or column may be short.
		for (int x = startx; x < startx + xwidth && x < mapTilesSize.getX(); x++) {
			for (int y = starty; y < starty + ywidth && y < mapTilesSize.getY(); y++) {
				BigTile bigTile = bigTiles[x][y];
				// The tile's own position object is overwritten with its top-left on screen; tile
				// 1 in the example lands at 64-100 = -36.
				bigTile.getPosition().setXY(x * bigTileSize - offset.getX(), y * bigTileSize - offset.getY());
				visibleBigTiles.add(bigTile);
			}
		}
	}

	/**
	 * A zero delta re-clamps the current offset and rebuilds visible tiles for the new screen
	 * size.
	 */
	public void setScreenSize(V2d screenSize) {
		this.screenSize = screenSize;
		addOffset(new V2d(0,0));
	}

	public V2d getScreenSize() {
		return screenSize;
	}

	public V2d getMapTilesSize() {
		return mapTilesSize;
	}

	public BigTile getBigTile(int x, int y) {
		return bigTiles[x][y];
	}

	public V2d getOffset() {
		return offset;
	}

	public int getBigTileSize() {
		return bigTileSize;
	}

	public V2d getMapPixelSize() {
		return mapPixelSize;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getMapName() {
		return mapName;
	}

	/**
	 * Reads three ints (tile size, width, height), then columns x outer and rows y inner. Each
	 * cell gives a ground type byte and an int tile count, then five bytes per tile: x, y, terrain
	 * id and two more passed to Tile. The bytes are signed, -128..127. Closing the DataInputStream
	 * in finally also closes the caller's stream.
	 */
	public static TiledBackground readTiledBackground(InputStream inputStream, Terrain terrain) throws IOException {
		DataInputStream in = new DataInputStream(inputStream);
		try {
			int bigTileSize = in.readInt();
			int width = in.readInt();
			int height = in.readInt();
			TiledBackground tiledBackground = new TiledBackground(new V2d(width, height), bigTileSize);
			for (int x = 0; x < tiledBackground.getMapTilesSize().getX(); x++) {
				for (int y = 0; y < tiledBackground.getMapTilesSize().getY(); y++) {
					BigTile bigTile = tiledBackground.getBigTile(x, y);
					bigTile.setGroundType(in.readByte());
					int tilesCount = in.readInt();
					ArrayList<Tile> tiles = new ArrayList<>(tilesCount);
					for (int i = 0; i < tilesCount; i++) {
						V2d pos = new V2d(in.readByte(), in.readByte());
						int terrainId = in.readByte();
						tiles.add(new Tile(pos, terrain.getTerrainById(terrainId), in.readByte(), in.readByte()));
					}
					bigTile.setTiles(tiles);
				}
			}
			return tiledBackground;
		} finally {
			in.close();
		}
	}

	/**
	 * Puts the sprite position at the screen centre by subtracting half the screen size, then
	 * clamps.
	 */
	public void update() {
		if (movablePlayable != null) {
			offset.setXY(movablePlayable.getSpriteModel().getPosition());
			offset.setX(offset.getX() - screenSize.getX() / 2);
			offset.setY(offset.getY() - screenSize.getY() / 2);
			setOffset(offset);
		}
	}
	/**
	 * Same centring as update, but for an explicit point.
	 */
	public void setCenter(V2d pos) {
		offset.setXY(pos);
		offset.setX(offset.getX() - screenSize.getX() / 2);
		offset.setY(offset.getY() - screenSize.getY() / 2);
		setOffset(offset);
	}

	public void setMovablePlayable(Playable movablePlayable) {
		this.movablePlayable = movablePlayable;
	}
}

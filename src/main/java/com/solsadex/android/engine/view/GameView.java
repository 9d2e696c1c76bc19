/*
 * Renders one level on an Android view and drives its frame loop. A Handler reposts the frame
 * runnable every 40 ms. Each frame runs the registered executable, updates the playable and the
 * background, and then invalidates the view. onDraw then paints the visible big tiles, then the
 * playable's children shifted by the map offset, and last the playable's own sprite in screen
 * coordinates. Images are decoded from assets on first use and cached by path until onPause or
 * onLowMemory drops them. Drags and D-pad keys move the map offset, and short taps become clicks
 * in map coordinates.
 */
package com.solsadex.android.engine.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsadex.android.engine.EngineStatics;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.model.BigTile;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.Tile;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.Executable;
import com.solsadex.game.util.L;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws the map and the playable's sprites, runs the frame loop on the UI thread, and turns drags
 * into scrolling and short taps into clicks.
 */
public class GameView extends View {
	/**
	 * Milliseconds between frames, which is about 25 frames a second.
	 */
	private static final int FRAME_TIME = 40;
	private static final int TILE_SIZE = EngineStatics.TILE_SIZE;

	private final FilesManagerImpl filesManager;
	/**
	 * Bound to the looper of the thread that creates the view, so frame runs on that thread.
	 */
	private final Handler handler = new Handler();
	private TiledBackground background;
	private Playable playable;
	private Executable executable;
	/**
	 * Both values stay 0 until setUserInputParameters is called. With 0, any movement at all
	 * counts as a drag, and no release is ever shorter than 0 ms, so no taps become clicks.
	 */
	private int longClickTime;
	private int movingMinimumRange;

	/** Images of the loaded textures; a texture's private data is its index here. */
	private final ArrayList<Bitmap> bitmaps = new ArrayList<>();
	/**
	 * The textures whose loaded flag is set, kept so that unloadTextures can reset them. It is
	 * filled in step with bitmaps.
	 */
	private final ArrayList<TextureInfo> loadedTextures = new ArrayList<>();
	/** Grounds and tilesets by path. */
	private final HashMap<String, Bitmap> images = new HashMap<>();
	private final HashMap<String, Typeface> fonts = new HashMap<>();
	/**
	 * The paint and both rects are reused for every draw call, so no new objects are made each
	 * frame.
	 */
	private final Paint paint = new Paint();
	private final Rect source = new Rect();
	private final Rect destination = new Rect();

	/**
	 * The touch reference point and the time of the current gesture's ACTION_DOWN. scrolling
	 * records whether the gesture has turned into a drag.
	 */
	private float touchX;
	private float touchY;
	private long touchTime;
	private boolean scrolling;

	/**
	 * Tasks run first, then the playable and the background update, and invalidate comes after
	 * them, so the next onDraw sees this frame's state. Reposting at the end keeps the loop going
	 * until stop removes it.
	 */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (executable != null) {
				executable.execute();
			}
			if (playable != null) {
				playable.update();
			}
			if (background != null) {
				background.update();
			}
			invalidate();
			handler.postDelayed(this, FRAME_TIME);
		}
	};

	public GameView(Activity activity, FilesManagerImpl filesManager) {
		super(activity);
		this.filesManager = filesManager;
		setFocusable(true);
		// The loop starts at once. Frames that run before registration only invalidate, because
		// each step checks for null.
		handler.post(frame);
	}

	public void registerTiledBackground(TiledBackground background) {
		this.background = background;
	}

	public void registerPlayable(Playable playable) {
		this.playable = playable;
	}

	public void registerExecutable(Executable executable) {
		this.executable = executable;
	}

	public void setUserInputParameters(int longClickTime, int movingMinimumRange) {
		this.longClickTime = longClickTime;
		this.movingMinimumRange = movingMinimumRange;
	}

	/**
	 * The map keeps the point it had in the middle of the screen.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		if (background != null) {
			V2d offset = background.getOffset();
			V2d screen = background.getScreenSize();
			// The centre of the old screen in map coordinates. For example, offset (100, 40) with
			// a 480x320 screen gives (340, 200).
			V2d centre = new V2d(offset.getX() + screen.getX() / 2, offset.getY() + screen.getY() / 2);
			// The new size is set before setCenter, so setCenter runs with the new screen size.
			background.setScreenSize(new V2d(width, height));
			background.setCenter(centre);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until both a background and a playable are registered.
		if (background == null || playable == null) {
			return;
		}
		// Each big tile draws its ground image stretched to its size, and then its tiles on top of
		// it.
		for (BigTile bigTile : background.getVisibleBigTiles()) {
			V2d position = bigTile.getPosition();
			Bitmap ground = image(EngineStatics.GROUNDS_DIR + "/" + bigTile.getGroundType() + ".png");
			if (ground != null) {
				destination.set(position.getX(), position.getY(), position.getX() + bigTile.getSize(),
						position.getY() + bigTile.getSize());
				canvas.drawBitmap(ground, null, destination, paint);
			}
			for (Tile tile : bigTile.getTiles()) {
				// The tileset file is named after the terrain type. If the image is missing, that
				// tile is not drawn.
				Bitmap tileset = image(EngineStatics.TILES_DIR + "/" + tile.getTerrainType().getName() + ".png");
				if (tileset != null) {
					// A tile's position counts in tiles inside its big tile. For example, tile (2,
					// 1) in a big tile at (64, 0) lands at (64 + 2*TILE_SIZE, TILE_SIZE).
					int x = position.getX() + tile.getPosition().getX() * TILE_SIZE;
					int y = position.getY() + tile.getPosition().getY() * TILE_SIZE;
					// The tileset is a grid of TILE_SIZE cells, and the column and row pick one
					// cell. Column 3, row 1 spans from 3 to 4 tile widths across and from 1 to 2
					// down.
					source.set(tile.getColumn() * TILE_SIZE, tile.getRow() * TILE_SIZE,
							(tile.getColumn() + 1) * TILE_SIZE, (tile.getRow() + 1) * TILE_SIZE);
					destination.set(x, y, x + TILE_SIZE, y + TILE_SIZE);
					canvas.drawBitmap(tileset, source, destination, paint);
				}
			}
		}
		V2d offset = background.getOffset();
		SpriteModel own = playable.getSpriteModel();
		// Children hold map coordinates, so the offset is subtracted from them. The playable's own
		// sprite is already in screen coordinates and is drawn last, above the children.
		for (SpriteModel child : own.getChildren()) {
			drawSprite(canvas, child, child.getPosition().getX() - offset.getX(),
					child.getPosition().getY() - offset.getY());
		}
		drawSprite(canvas, own, own.getPosition().getX(), own.getPosition().getY());
	}

	/**
	 * Draws the sprite centred on (x, y) of the screen.
	 */
	private void drawSprite(Canvas canvas, SpriteModel sprite, int x, int y) {
		// A text sprite's width is measured again on each draw and stored back on its TextInfo.
		// The baseline sits half a font size below y, so the text is roughly centred vertically.
		if (sprite.getTexture() instanceof TextInfo) {
			TextInfo text = (TextInfo) sprite.getTexture();
			paint.setTypeface(font(text.getFont()));
			paint.setTextSize(text.getFontSize());
			paint.setColor(text.getColor());
			text.setSize((int) paint.measureText(text.getText()), text.getFontSize());
			canvas.drawText(text.getText(), x - text.getSize().getX() / 2, y + text.getSize().getY() / 2, paint);
			return;
		}
		// The texture is loaded before the visibility check. A sprite that is off the screen
		// returns early and does not get its use time stamped.
		TextureInfo texture = sprite.getTextureInfo();
		Bitmap bitmap = load(texture);
		if (bitmap == null || !background.isVisible(new V2d(x, y), texture.getSize())) {
			return;
		}
		// A texture is a strip of getLength frames side by side, and the texture number picks one
		// frame. For example, a 128-pixel strip of 4 frames gives a width of 32, and frame 2 spans
		// x 64 to 96.
		int width = texture.getWidth();
		int height = texture.getSize().getY();
		source.set(sprite.getTextureNumber() * width, 0, (sprite.getTextureNumber() + 1) * width, height);
		// Puts the frame's centre on (x, y). For example, a 32x32 frame at (100, 50) covers
		// 84..116 across and 34..66 down.
		destination.set(x - width / 2, y - height / 2, x - width / 2 + width, y - height / 2 + height);
		canvas.drawBitmap(bitmap, source, destination, paint);
		// Records when the texture was last drawn.
		texture.setLastUseTime(System.currentTimeMillis());
	}

	/**
	 * The first draw after a load or unload decodes the strip and derives the frame width and
	 * height from it. It then stores the bitmap's index as the texture's private data. Later draws
	 * only index into bitmaps.
	 */
	private Bitmap load(TextureInfo texture) {
		if (!texture.isLoaded()) {
			Bitmap bitmap = image(EngineStatics.TEXTURES_DIR + "/" + texture.getName() + ".png");
			if (bitmap == null) {
				return null;
			}
			texture.setWidth(bitmap.getWidth() / texture.getLength());
			texture.getSize().setY(bitmap.getHeight());
			// The index is taken before add, so it equals the new bitmap's position in the list.
			texture.setPrivateData(bitmaps.size());
			bitmaps.add(bitmap);
			loadedTextures.add(texture);
			texture.setLoaded(true);
		}
		return bitmaps.get(texture.getPrivateData());
	}

	/**
	 * Checks the cache first. A failed open is logged and returns null without caching, so the
	 * file is tried again on the next call.
	 */
	private Bitmap image(String path) {
		Bitmap bitmap = images.get(path);
		if (bitmap == null) {
			try (InputStream in = filesManager.openFile(path)) {
				bitmap = BitmapFactory.decodeStream(in);
				images.put(path, bitmap);
			} catch (IOException e) {
				L.error(this, "Cannot load " + path, e);
			}
		}
		return bitmap;
	}

	/**
	 * A null name gives the default typeface. Any other name is created once from the asset with
	 * that name and then cached.
	 */
	private Typeface font(String name) {
		if (name == null) {
			return Typeface.DEFAULT;
		}
		if (!fonts.containsKey(name)) {
			fonts.put(name, Typeface.createFromAsset(getContext().getAssets(), name));
		}
		return fonts.get(name);
	}

	/**
	 * A move beyond movingMinimumRange scrolls the map; a release before longClickTime that did
	 * not scroll clicks the map point under the finger.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before registration the method returns false, so the event passes on. After that, every
		// event is consumed.
		if (background == null || playable == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = x;
			touchY = y;
			touchTime = event.getEventTime();
			scrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Because of |=, once the finger leaves the range, the gesture stays a drag until the
			// next ACTION_DOWN.
			scrolling |= Math.hypot(x - touchX, y - touchY) > movingMinimumRange;
			if (scrolling) {
				// The map moves against the finger, and the reference point follows it, so each
				// move adds only the new delta. For example, dragging from x 200 to 180 adds 20 to
				// the offset's x.
				background.addOffset(new V2d((int) (touchX - x), (int) (touchY - y)));
				touchX = x;
				touchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Adding the offset turns the screen point into a map point. With longClickTime 500, a
			// release after 300 ms without a drag is a click.
			if (!scrolling && event.getEventTime() - touchTime < longClickTime) {
				V2d offset = background.getOffset();
				playable.onClick(new V2d((int) x + offset.getX(), (int) y + offset.getY()));
			}
			break;
		default:
		}
		return true;
	}

	/**
	 * The D-pad arrows scroll the map by a tile; other keys are left to the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (background == null) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			background.addOffset(new V2d(-TILE_SIZE, 0));
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			background.addOffset(new V2d(TILE_SIZE, 0));
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			background.addOffset(new V2d(0, -TILE_SIZE));
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			background.addOffset(new V2d(0, TILE_SIZE));
			return true;
		default:
			return false;
		}
	}

	/**
	 * Removes the pending frame, which ends the loop. Only the constructor starts it.
	 */
	public void stop() {
		handler.removeCallbacks(frame);
	}

	/**
	 * Unloads the textures; they load again when drawn.
	 */
	public void onPause() {
		unloadTextures();
	}

	public void onLowMemory() {
		unloadTextures();
	}

	/**
	 * The loaded flags go back to false so that load decodes again. images is cleared too, so
	 * grounds and tilesets are read from assets again on the next draw.
	 */
	private void unloadTextures() {
		for (TextureInfo texture : loadedTextures) {
			texture.setLoaded(false);
		}
		loadedTextures.clear();
		bitmaps.clear();
		images.clear();
	}

	/**
	 * Drops the references. The frame loop keeps running until stop, and it skips the parts that
	 * are now null.
	 */
	public void release() {
		background = null;
		playable = null;
		executable = null;
	}
}

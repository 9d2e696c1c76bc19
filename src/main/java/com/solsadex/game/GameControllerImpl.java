/*
 * Runs one tower-defence level as the engine's playable. start checks that the level is unlocked,
 * reads the map and the rules, registers itself, the background and the executor with the
 * listener, and shows the dialog. Closing the dialog schedules every monster spawn on the
 * executor. Each update moves the monsters by the elapsed time and lets towers shoot. It ends the
 * level when lives run out, or when every monster has spawned and is gone, and it refreshes the
 * status text. Taps build towers, and monsters and towers are children of the status sprite.
 */
package com.solsadex.game;

import com.solsadex.android.engine.EngineStatics;
import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.event.Event;
import com.solsadex.game.map2d.impl.Terrain;
import com.solsadex.game.model.Playable;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.task.TaskExecutor;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.impl.AnimationModifier;
import com.solsadex.game.view.texture.TextInfo;
import com.solsadex.game.view.texture.TextureInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Plays a level: monsters walk the path in waves, and towers that the player builds for gold shoot
 * them. Its own sprite is the status line; the towers and monsters are its children.
 */
public class GameControllerImpl extends GameController implements Playable {
	private static final String LEVELS_DIR = "levels";
	private static final String MAP_SUFFIX = ".map";
	private static final String RULES_SUFFIX = ".txt";
	/**
	 * Given to the view: releases under 500 ms count as taps, and moves under 10 pixels do not
	 * scroll.
	 */
	private static final int LONG_CLICK_TIME = 500;
	private static final int MOVING_MINIMUM_RANGE = 10;
	/** Pixels a second. */
	private static final int MONSTER_SPEED = 48;
	private static final int MONSTER_FRAME_TIME = 150;
	private static final int TOWER_COST = 20;
	private static final int TOWER_RANGE = 96;
	private static final int TOWER_DAMAGE = 10;
	/**
	 * Milliseconds between a tower's shots. shoot multiplies this by the executor's speed.
	 */
	private static final int TOWER_RELOAD_TIME = 700;
	private static final int KILL_REWARD = 5;
	/**
	 * Added after each wave on top of its own spacing, before the next wave's first spawn.
	 */
	private static final int WAVE_PAUSE = 3000;
	private static final int END_DELAY = 3000;
	private static final int VIBRATE_TIME = 200;
	private static final int STATUS_FONT_SIZE = 20;
	private static final int STATUS_COLOR = 0xFFFFFFFF;
	private static final Sound SHOT = new Sound("shot");
	private static final Sound DEATH = new Sound("death");

	/**
	 * Holds a monster's sprite, its remaining hit points and the distance it has walked along the
	 * path in pixels. placeOnPath turns that distance into a position.
	 */
	private static class Monster {
		final SpriteModel sprite;
		int hitPoints;
		double travelled;

		Monster(SpriteModel sprite, int hitPoints) {
			this.sprite = sprite;
			this.hitPoints = hitPoints;
		}
	}

	/**
	 * lastShot is a time in milliseconds and starts at 0, so a new tower can fire at once.
	 */
	private static class Tower {
		final SpriteModel sprite;
		long lastShot;

		Tower(SpriteModel sprite) {
			this.sprite = sprite;
		}
	}

	private GameListener listener;
	private final List<String> maps;
	private final TaskExecutor executor = new TaskExecutor();
	private final GameContext context;
	/**
	 * The status line. update replaces its text texture when the text changes and centres it at
	 * the top.
	 */
	private final SpriteModel sprite = new SpriteModel(new TextInfo("", STATUS_FONT_SIZE, STATUS_COLOR, EngineStatics.FONT));
	/**
	 * Each texture object is shared by every sprite of its kind.
	 */
	private final TextureInfo monsterTexture = new TextureInfo("monster", 4);
	private final TextureInfo towerTexture = new TextureInfo("tower", 1);
	/**
	 * Waypoints in map pixels, taken from the rules' path line. start centres the map on the first
	 * one.
	 */
	private final ArrayList<V2d> path = new ArrayList<>();
	/** count, hit points and milliseconds between monsters of each wave */
	private final ArrayList<int[]> waves = new ArrayList<>();
	/** hit points of the monsters still to come, in order */
	private final LinkedList<Integer> spawns = new LinkedList<>();
	private final ArrayList<Monster> monsters = new ArrayList<>();
	private final ArrayList<Tower> towers = new ArrayList<>();
	private TiledBackground background;
	private String level;
	private int difficulty;
	private int gold;
	private int lives;
	private long startTime;
	/**
	 * update sets this on every call, even before play starts, so each move uses only the time
	 * since the previous call.
	 */
	private long lastUpdate;
	private boolean started;
	/**
	 * Null while the level is being played. end sets it to "Victory!" or "Defeat!", which stops
	 * play and blocks taps.
	 */
	private String result;

	public GameControllerImpl(GameListener listener, List<String> maps) {
		this.listener = listener;
		this.maps = maps;
		context = new GameContext(listener, executor);
	}

	/**
	 * Lists levels/&lt;name&gt;.map in numeric order, only those in maps unless it is null. A level
	 * is accessible when it is the first, or the one before it is completed.
	 */
	public static List<LevelVO> getLevels(FilesManager filesManager, List<String> maps) {
		ArrayList<String> names = new ArrayList<>();
		for (String file : filesManager.listFiles(LEVELS_DIR)) {
			if (file.endsWith(MAP_SUFFIX)) {
				// Strips ".map", so "12.map" gives "12".
				String name = file.substring(0, file.length() - MAP_SUFFIX.length());
				if (maps == null || maps.contains(name)) {
					names.add(name);
				}
			}
		}
		// Sorts by number, so "10" comes after "9" and not after "1". A name that is not an
		// integer throws NumberFormatException.
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
			}
		});
		ArrayList<LevelVO> levels = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			// Level i is unlocked by the completed flag of level i-1 in sorted order. end saves
			// that flag as "true" on a victory.
			levels.add(new LevelVO(names.get(i), i == 0
					|| Boolean.valueOf(filesManager.readSetting(completedSetting(names.get(i - 1)), "false"))));
		}
		return levels;
	}

	/**
	 * The settings key of a level's completed flag.
	 */
	private static String completedSetting(String level) {
		return EngineStatics.LEVEL_NAME_PREFIX + level + EngineStatics.LEVEL_NAME_SUFFIX + "completed";
	}

	@Override
	public void start(boolean newGame, String saveSlot, String level, LevelParameters parameters) {
		this.level = level;
		difficulty = parameters.getDifficulty();
		listener.putCustomDataForBugReport("level", level);
		FilesManager files = listener.getFilesManager();
		try {
			boolean accessible = false;
			// Checks every listed level. An unknown or locked level throws, and the catch reports
			// the error and ends the game at once.
			for (LevelVO levelVO : getLevels(files, maps)) {
				accessible |= levelVO.getName().equals(level) && levelVO.isAccessible();
			}
			if (!accessible) {
				throw new IOException("Level " + level + " is not accessible");
			}
			background = TiledBackground.readTiledBackground(
					files.openFile(LEVELS_DIR + "/" + level + MAP_SUFFIX), new Terrain(files));
			readRules(files);
			// The rules must contain a path. With no path, get(0) throws and the level ends
			// through the catch.
			background.setCenter(path.get(0));
		} catch (Exception e) {
			listener.sendCaughtException(e);
			listener.onEndGame();
			return;
		}
		// Registration happens only after everything has loaded. Play starts only when onEvent
		// receives DialogClosedEvent.
		listener.registerTiledBackground(background);
		listener.registerExecutable(executor);
		listener.registerPlayable(this);
		listener.setUserInputParameters(LONG_CLICK_TIME, MOVING_MINIMUM_RANGE);
		listener.getAnalytics().trackDifficulty(difficulty, level);
		listener.setAdvertVisible(true);
		listener.getNotificationsManager().showDialog(level);
	}

	/**
	 * One rule a line: "gold N", "lives N", "path x1 y1 x2 y2 ..." in map pixels, and
	 * "wave count hitPoints millisBetween"; hit points grow with the difficulty.
	 */
	private void readRules(FilesManager files) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				files.openFile(LEVELS_DIR + "/" + level + RULES_SUFFIX), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Any line whose first word matches no case, a blank line included, is ignored.
				String[] words = line.trim().split("\\s+");
				switch (words[0]) {
				case "gold":
					gold = Integer.parseInt(words[1]);
					break;
				case "lives":
					lives = Integer.parseInt(words[1]);
					break;
				case "path":
					// Reads numbers in pairs and drops an odd trailing number. For example, "path
					// 0 0 64 0 64" adds two points.
					for (int i = 1; i + 1 < words.length; i += 2) {
						path.add(new V2d(Integer.parseInt(words[i]), Integer.parseInt(words[i + 1])));
					}
					break;
				case "wave":
					// Hit points are multiplied by (difficulty + 1) / 2 in integer maths, with a
					// minimum of 1. A base of 30 gives 15, 30 and 45 for difficulty 0, 1 and 2.
					waves.add(new int[] { Integer.parseInt(words[1]),
							Math.max(1, Integer.parseInt(words[2]) * (difficulty + 1) / 2),
							Integer.parseInt(words[3]) });
					break;
				default:
				}
			}
		}
	}

	@Override
	public void onEvent(Event event) {
		switch (event) {
		case DialogClosedEvent:
			// started lets update move the monsters, and startTime is the base for the level time
			// that end reports.
			started = true;
			startTime = System.currentTimeMillis();
			listener.setAdvertVisible(false);
			listener.getEffectsManager().playMusic();
			long delay = 0;
			// Queues one spawn task per monster at growing delays. For example, a wave of 3
			// monsters spaced 1000 ms apart spawns at 0, 1000 and 2000, and the next wave starts
			// at 3000 + WAVE_PAUSE = 6000.
			for (int[] wave : waves) {
				for (int i = 0; i < wave[0]; i++) {
					// spawns holds the hit points in the same order as the tasks, so each spawn
					// event takes the head of the list.
					spawns.add(wave[1]);
					executor.addTask(this, Event.MonsterSpawnEvent, delay);
					delay += wave[2];
				}
				delay += WAVE_PAUSE;
			}
			break;
		case MonsterSpawnEvent:
			Monster monster = new Monster(new SpriteModel(monsterTexture), spawns.removeFirst());
			monster.sprite.addModifier(new AnimationModifier(context, MONSTER_FRAME_TIME));
			// travelled is 0 here, so the new monster appears at the first waypoint.
			placeOnPath(monster);
			monsters.add(monster);
			sprite.getChildren().add(monster.sprite);
			break;
		case EndGameEvent:
			listener.onEndGame();
			break;
		}
	}

	@Override
	public void update() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastUpdate;
		lastUpdate = now;
		if (started && result == null) {
			moveMonsters(elapsed);
			shoot(now);
			// Lives are checked before victory. If the last monster leaves the path and takes the
			// last life, the level still ends in defeat.
			if (lives <= 0) {
				end(false);
			} else if (spawns.isEmpty() && monsters.isEmpty()) {
				end(true);
			}
		}
		// Children update every frame, even after the result is set.
		for (SpriteModel child : sprite.getChildren()) {
			child.update();
		}
		String status = "Gold: " + gold + "   Lives: " + lives + (result != null ? "   " + result : "");
		// The texture is replaced only when the text has changed.
		if (!status.equals(((TextInfo) sprite.getTexture()).getText())) {
			sprite.setTexture(new TextInfo(status, STATUS_FONT_SIZE, STATUS_COLOR, EngineStatics.FONT));
		}
		// Centres the status line across the screen, one font size down from the top.
		sprite.getPosition().setXY(background.getScreenSize().getX() / 2, STATUS_FONT_SIZE);
	}

	private void moveMonsters(long elapsed) {
		for (Iterator<Monster> iterator = monsters.iterator(); iterator.hasNext();) {
			Monster monster = iterator.next();
			// Adds speed times elapsed seconds. For example, 48 pixels a second over 40 ms adds
			// 1.92 pixels.
			monster.travelled += MONSTER_SPEED * elapsed / 1000.0;
			if (!placeOnPath(monster)) {
				// A monster that has walked past the path end costs a life. It is removed through
				// the iterator because the loop is still walking the list.
				iterator.remove();
				sprite.getChildren().remove(monster.sprite);
				lives--;
				listener.getEffectsManager().vibrate(VIBRATE_TIME);
			}
		}
	}

	/**
	 * @return false once the monster has walked past the end of the path
	 */
	private boolean placeOnPath(Monster monster) {
		// Subtracts each segment's length until the remaining distance falls inside a segment,
		// then interpolates along it. For example, 30 pixels along (0,0)-(64,0) gives (30, 0).
		// With fewer than two waypoints the result is false.
		double left = monster.travelled;
		for (int i = 1; i < path.size(); i++) {
			V2d from = path.get(i - 1);
			V2d to = path.get(i);
			double length = distance(from, to);
			if (left <= length) {
				monster.sprite.getPosition().setXY((int) (from.getX() + (to.getX() - from.getX()) * left / length),
						(int) (from.getY() + (to.getY() - from.getY()) * left / length));
				return true;
			}
			left -= length;
		}
		return false;
	}

	/**
	 * Each tower whose reload time has passed hits the nearest monster in range.
	 */
	private void shoot(long now) {
		EffectsManager effects = listener.getEffectsManager();
		for (Tower tower : towers) {
			// The reload time is multiplied by the executor's speed before it is compared.
			if (now - tower.lastShot < TOWER_RELOAD_TIME * executor.getSpeed()) {
				continue;
			}
			Monster target = null;
			// Starting from the range means only monsters within 96 pixels qualify. Because the
			// test is <=, the later of two equally near monsters is chosen.
			double nearest = TOWER_RANGE;
			for (Monster monster : monsters) {
				double distance = distance(tower.sprite.getPosition(), monster.sprite.getPosition());
				if (distance <= nearest) {
					nearest = distance;
					target = monster;
				}
			}
			if (target != null) {
				tower.lastShot = now;
				target.hitPoints -= TOWER_DAMAGE;
				effects.playSound(SHOT);
				if (target.hitPoints <= 0) {
					// The inner loop over monsters has finished, so removing the target here does
					// not disturb it.
					monsters.remove(target);
					sprite.getChildren().remove(target.sprite);
					gold += KILL_REWARD;
					effects.playSound(DEATH);
				}
			}
		}
	}

	private static double distance(V2d a, V2d b) {
		return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
	}

	/**
	 * Runs once per level: update calls it only while result is null, and it sets result first.
	 */
	private void end(boolean victory) {
		result = victory ? "Victory!" : "Defeat!";
		Analytics analytics = listener.getAnalytics();
		analytics.trackLevelTime(System.currentTimeMillis() - startTime, level);
		analytics.trackGameEnd(victory, level);
		if (victory) {
			listener.getFilesManager().saveSetting(completedSetting(level), "true");
			// The score is lives times 100 plus gold, so 7 lives and 35 gold give 735. The
			// difficulty is sent as the mode.
			listener.sendScore(lives * 100 + gold, difficulty, level);
		}
		listener.setAdvertVisible(true);
		// After END_DELAY, EndGameEvent tells the listener that the game is over.
		executor.addTask(this, Event.EndGameEvent, END_DELAY);
	}

	/**
	 * Builds a tower on a free spot, one with no tower closer than a tile, when the gold is
	 * enough and the level has no result yet.
	 */
	@Override
	public void onClick(V2d position) {
		if (result != null) {
			return;
		}
		// A tap closer than one tile to an existing tower is ignored without a message, before
		// gold is checked.
		for (Tower tower : towers) {
			if (distance(tower.sprite.getPosition(), position) < EngineStatics.TILE_SIZE) {
				return;
			}
		}
		if (gold < TOWER_COST) {
			listener.getNotificationsManager().showNotification("NOT_ENOUGH_GOLD");
			return;
		}
		gold -= TOWER_COST;
		Tower tower = new Tower(new SpriteModel(towerTexture));
		tower.sprite.getPosition().setXY(position);
		towers.add(tower);
		sprite.getChildren().add(tower.sprite);
	}

	@Override
	public SpriteModel getSpriteModel() {
		return sprite;
	}

	@Override
	public void release() {
		listener = null;
		background = null;
	}
}

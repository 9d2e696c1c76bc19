/*
 * Plays looping background music and short sound effects from the app's assets and triggers
 * vibration, each gated by an on/off flag set by the caller. The constructor loads the soundtrack
 * into one MediaPlayer that is prepared up front and set to loop. Each sound effect gets its own
 * MediaPlayer, created on first request and kept in a map keyed by Sound until release() stops and
 * frees them all. vibrate, playSound, playMusic() and release synchronize on the instance, so the
 * map and players are not changed by one of them while another runs.
 */
package com.solsadex.android.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.solsadex.game.effects.EffectsManager;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.util.L;

import java.io.IOException;
import java.util.HashMap;

public class EffectsManagerImpl implements EffectsManager {

	/**
	 * Each flag starts true, but Engine overwrites all three from stored settings right after
	 * construction.
	 */
	private boolean sounds = true;
	private boolean vibrate = true;
	private boolean music = true;

	/**
	 * Applied to a sound player only when that player is created, so a later volume change leaves
	 * already cached sounds at their old volume.
	 */
	private float soundsVolume = 0.5f;
	private MediaPlayer player;
	private Vibrator vibrator;

	/**
	 * Holds one prepared player per Sound; replaying a sound reuses its player through start()
	 * instead of reloading the asset.
	 */
	private final HashMap<Sound, MediaPlayer> soundPlayers = new HashMap<Sound, MediaPlayer>();

	private Context context;

	public EffectsManagerImpl(Context context) {
		this.context = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		try {
			// If the soundtrack asset cannot be opened, the catch only prints the error and player
			// stays null, which makes playMusic() do nothing.
			AssetFileDescriptor afd = context.getAssets().openFd(EngineStatics.SOUNDTRACK);
			player = new MediaPlayer();
			player.setDataSource(
					afd.getFileDescriptor(),
					afd.getStartOffset(),
					afd.getLength());
			// The descriptor can be closed here because setDataSource has already been given the
			// file's offset and length.
			afd.close();
			player.prepare();
			player.setLooping(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public synchronized void vibrate(int time) {
		// When vibration is switched off, the call returns without touching the Vibrator.
		if (vibrate) {
			vibrator.vibrate(time);
        }
	}

	public void setSounds(boolean sounds) {
		this.sounds = sounds;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public void setMusic(boolean music) {
		this.music = music;
	}

	/**
	 * Stops and releases the music player, if the soundtrack loaded, and every cached sound player.
	 */
	public synchronized void release() {
        // Every cached player is stopped and freed before the map is cleared, so none are left
        // holding native resources.
        for (MediaPlayer soundPlayer : soundPlayers.values()) {
            soundPlayer.stop();
            soundPlayer.release();
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
		vibrator = null;
		soundPlayers.clear();
		context = null;
	}

	/**
	 * Plays the sound, creating and caching its player on first use.
	 */
	@Override
	public synchronized void playSound(Sound sound) {
		if (sounds) {
            try {
                // A player is built only on the first request for a sound; for a Sound named
                // "click" the asset path becomes "gamesounds/click.mp3".
                if (!soundPlayers.containsKey(sound)) {
                    String path = EngineStatics.SOUND_DIR + sound.getName() + EngineStatics.SOUND_TYPE;
                    AssetFileDescriptor afd = context.getAssets().openFd(path);
                    MediaPlayer soundPlayer = new MediaPlayer();
                    try {
                        soundPlayer.setDataSource(
                                afd.getFileDescriptor(),
                                afd.getStartOffset(),
                                afd.getLength());
                        soundPlayer.setVolume(soundsVolume, soundsVolume);
                        soundPlayer.prepare();
                    } catch (IOException e) {
                        // On a failed setup the new player is freed and the error rethrown to the
                        // outer catch, so nothing is cached and the next call tries to load the
                        // sound again.
                        soundPlayer.release();
                        throw e;
                    } finally {
                        // Runs on success and failure alike, so the asset descriptor is closed
                        // whether or not the player could be prepared.
                        afd.close();
                    }

                    soundPlayers.put(sound, soundPlayer);
                }
                soundPlayers.get(sound).start();
            } catch (IOException e) {
                // A sound that fails to load is logged and simply not played; the game carries on.
                L.error(this, "Exception while loading sound " + sound.getName(), e);
            }
        }
	}

	@Override
	public synchronized void playMusic() {
		// player is null when the soundtrack could not be opened in the constructor.
		if (music && player != null) {
			player.start();
		}
	}
	
	@Override
	public void playMusic(String musicName) {
		if (music && player != null) {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				// reset() returns the player to its idle state, which MediaPlayer requires before
				// a new data source can be set.
				player.reset();
				AssetFileDescriptor afd = context.getAssets().openFd(EngineStatics.SOUND_DIR + musicName + EngineStatics.SOUND_TYPE);
				player.setDataSource(
						afd.getFileDescriptor(),
						afd.getStartOffset(),
						afd.getLength());
				afd.close();
				player.prepare();
				player.setLooping(true);
				player.start();
			} catch (Exception e) {
				L.error(this, "Exception while loading music " + EngineStatics.SOUND_DIR + musicName
						+ EngineStatics.SOUND_TYPE, e);
			}
		}
	}

	@Override
	public void setSoundsVolume(float volume) {
		// Takes effect only for sound players created after this call.
		soundsVolume = volume;		
	}
	
	
}

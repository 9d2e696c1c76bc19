/*
 * Steps a sprite's texture frame at a fixed interval scaled by the task executor's speed. It can
 * play a sound on a chosen frame or at each loop restart. setSpriteModel must be called before
 * update or reset, since both use the sprite model. setFrameDuration and setLoop call reset,
 * restarting at frame 0.
 */
package com.solsadex.game.view.model.impl;

import com.solsadex.game.GameContext;
import com.solsadex.game.effects.Sound;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.model.SpriteModifier;

public class AnimationModifier implements SpriteModifier {
	private GameContext ctx;
	private int frameDuration;
	private int frameNumber;
	private long lastFrameTime;
	private SpriteModel spriteModel;
	private boolean stop = false;
	private boolean loop = true;
	private int frameSound = -1;
	private Sound sound;

	public AnimationModifier(GameContext gameContext, int frameDuration, Sound sound) {
		this.ctx = gameContext;
		this.frameDuration = frameDuration;
		this.loop = true;
		this.sound = sound;
	}

	public AnimationModifier(GameContext gameContext, int frameDuration, Sound sound, int frameSound) {
		this.ctx = gameContext;
		this.frameDuration = frameDuration;
		this.loop = true;
		this.sound = sound;
		this.frameSound = frameSound;
	}

	public AnimationModifier(GameContext gameContext, int frameDuration, boolean loop) {
		this.ctx = gameContext;
		this.frameDuration = frameDuration;
		this.loop = loop;
	}

	public AnimationModifier(GameContext gameContext, int frameDuration) {
		this(gameContext, frameDuration, true);
	}

	@Override
	public void update() {
		long time = System.currentTimeMillis();
		// The interval is frameDuration times speed, e.g. 100 × 1.5 = 150 ms. lastFrameTime starts
		// at 0, so the first update advances at once, to frame 1.
		if (stop || time - lastFrameTime < (frameDuration * ctx.getTaskExecutor().getSpeed())) {
			return;
		}
		lastFrameTime = time;
		frameNumber++;
		// After the increment frameNumber is at least 1, so -1 and 0 never match here; frame 0 is
		// handled at wrap-around.
		if (frameSound == frameNumber) {
			ctx.getEffectsManager().playSound(sound);
		}
		// Past the last frame: a one-shot holds on the last frame and stops; a loop restarts at 0
		// and, if no sound frame or frame 0 was chosen, plays the sound once per cycle.
		if (frameNumber >= spriteModel.getTextureInfo().getLength()) {
			if (!loop) {
				frameNumber--;
				stop = true;
			} else {
				// The null check is for constructors that set no sound.
				if (sound != null && (frameSound == -1 || frameSound == 0)) {
					ctx.getEffectsManager().playSound(sound);
				}
				frameNumber = 0;
			}
		}
		spriteModel.setTextureNumber(frameNumber);
	}

	public void setFrameDuration(int frameDuration) {
		reset();
		this.frameDuration = frameDuration;
	}

	@Override
	public void setSpriteModel(SpriteModel spriteModel) {
		this.spriteModel = spriteModel;
	}

	public void setLoop(boolean loop) {
		reset();
		this.loop = loop;
	}

	/**
	 * Shows frame 0 at once and restarts the timer, so the next frame waits a full interval.
	 */
	public void reset() {
		stop = false;
		frameNumber = 0;
		lastFrameTime = System.currentTimeMillis();
		spriteModel.setTextureNumber(0);
	}
}

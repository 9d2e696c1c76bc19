/*
 * Holds the state that the view reads for one drawn thing. position is a single mutable V2d that
 * callers change in place, and children nest further sprites. update() runs every attached
 * modifier in the order they were added. addModifier binds each modifier to this sprite before
 * listing it, so the modifier's update can reach the sprite.
 */
package com.solsadex.game.view.model;

import com.solsadex.game.util.V2d;
import com.solsadex.game.view.texture.Texture;
import com.solsadex.game.view.texture.TextureInfo;

import java.util.ArrayList;

/**
 * A drawn thing: its centre in map pixels, its texture and frame, its modifiers and children.
 */
public class SpriteModel {
	private final V2d position = new V2d();
	private Texture texture;
	private int textureNumber;
	private final ArrayList<SpriteModifier> modifiers = new ArrayList<>();
	private final ArrayList<SpriteModel> children = new ArrayList<>();

	public SpriteModel(Texture texture) {
		this.texture = texture;
	}

	public V2d getPosition() {
		return position;
	}

	public Texture getTexture() {
		return texture;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	/**
	 * Casts whatever texture is current, so it throws ClassCastException when a texture of another
	 * Texture type is set.
	 */
	public TextureInfo getTextureInfo() {
		return (TextureInfo) texture;
	}

	public int getTextureNumber() {
		return textureNumber;
	}

	public void setTextureNumber(int textureNumber) {
		this.textureNumber = textureNumber;
	}

	public void addModifier(SpriteModifier modifier) {
		modifier.setSpriteModel(this);
		modifiers.add(modifier);
	}

	public void update() {
		for (SpriteModifier modifier : modifiers) {
			modifier.update();
		}
	}

	public ArrayList<SpriteModel> getChildren() {
		return children;
	}
}

package com.solsadex.game.view.model;

/**
 * Changes a sprite a little every frame.
 */
public interface SpriteModifier {

	void update();

	/**
	 * Called by SpriteModel.addModifier before the modifier's first update.
	 */
	void setSpriteModel(SpriteModel spriteModel);
}

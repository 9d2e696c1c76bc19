/*
 * A texture that also exposes a name and an adjustable width.
 */
package com.solsadex.game.view.texture;

import com.solsadex.game.util.V2d;

public interface Pack extends Texture {
	int getPrivateData();
	void setPrivateData(int data);
	String getName();
	int getWidth();
	void setWidth(int width);
	V2d getSize();
}

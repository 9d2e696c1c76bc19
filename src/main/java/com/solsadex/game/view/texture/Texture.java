/*
 * Contract for a texture: an integer private-data slot, last-use time, loaded flag and size.
 */
package com.solsadex.game.view.texture;

import com.solsadex.game.util.V2d;

public interface Texture {
	void setPrivateData(int data);
	int getPrivateData();
	void setLastUseTime(long currentTime);
	long getLastUseTime();
	boolean isLoaded();
	void setLoaded(boolean loaded);
	V2d getSize();
}

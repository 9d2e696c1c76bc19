/*
 * Holds the game-wide DEBUG switch, a compile-time constant set to false.
 */
package com.solsadex.game;

/**
 * Game-wide switches.
 */
public final class GS {
	public static final boolean DEBUG = false;
}

package com.solsadex.game.util;

/**
 * Log of the game model, written to the standard error stream.
 */
public final class L {

	public static void error(Object source, String message, Throwable throwable) {
		// source must not be null, as its class name starts the line; only the throwable's
		// toString is printed, with no stack trace.
		System.err.println(source.getClass().getSimpleName() + ": " + message + (throwable != null ? ": " + throwable : ""));
	}
}

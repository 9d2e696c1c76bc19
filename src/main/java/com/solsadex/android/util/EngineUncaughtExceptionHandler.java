/*
 * Adds crash context to ACRA reports, then hands the exception on. The handler captures the
 * default handler installed at construction time. On a crash it records the seconds since
 * construction and the maximum heap size, then delegates.
 */
package com.solsadex.android.util;

import org.acra.ErrorReporter;

public class EngineUncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	private final long startTime = System.currentTimeMillis();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public EngineUncaughtExceptionHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ErrorReporter
				.getInstance()
				.putCustomData(
						"crash_after_time",
						String.valueOf((System.currentTimeMillis() - startTime) / 1000) );
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		ErrorReporter.getInstance().putCustomData("max_memory",
				Long.toString(maxMemory));
		defaultHandler.uncaughtException(thread, ex);
	}
}

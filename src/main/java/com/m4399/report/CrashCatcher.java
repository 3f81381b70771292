package com.m4399.report;

/**
 * Holds the uncaught-exception handler that was in place before the reporter's, and hands each
 * crash on to it once the report is written.
 */
public class CrashCatcher {
	private static CrashCatcher instance;
	private final Thread.UncaughtExceptionHandler previous;
	private boolean installed;

	private CrashCatcher() {
		previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized CrashCatcher getInstance() {
		if (instance == null) {
			instance = new CrashCatcher();
		}
		return instance;
	}

	/** Installs the handler as the default once; later calls change nothing. */
	public synchronized void install(Thread.UncaughtExceptionHandler handler) {
		if (!installed) {
			Thread.setDefaultUncaughtExceptionHandler(handler);
			installed = true;
		}
	}

	public void passOn(Thread thread, Throwable e) {
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}

/*
 * Static entry point for errors the app reports itself: both overloads use one shared
 * CrashHandler2, and urgent chooses immediate upload over queueing.
 */
package com.m4399.report;

import android.content.Context;

public class ErrorReporter {

	private static final CrashHandler2 reporter = new CrashHandler2();

	public static void report(Context context, Throwable ex) {
		report(context, ex, false);
	}

	public static void report(Context context, Throwable ex, boolean urgent) {
		reporter.reportError(context, ex, urgent, true);
	}

	public interface ErrorIdListener {
		void onErrorId(String id);
	}
}

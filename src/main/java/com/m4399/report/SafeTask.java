/*
 * Runs execute and prints any Throwable instead of letting it escape run.
 */
package com.m4399.report;

public abstract class SafeTask implements Runnable {

	public abstract void execute();

	@Override
	public void run() {
		try {
			execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

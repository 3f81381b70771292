package com.m4399.report.data;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The full stack trace of a throwable, causes included, one frame a line.
 */
public class ThrowableFormatter {

	public static String format(Throwable t) {
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		t.printStackTrace(printer);
		printer.flush();
		return writer.toString();
	}
}

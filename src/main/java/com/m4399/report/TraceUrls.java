/*
 * Two fixed trace base URLs and a public switch that defaults to true.
 */
package com.m4399.report;

public class TraceUrls {

	public static final String[] TRACE_URLS = new String[] {
			"http://stat.example/trace/",
			"http://mobi.example/trace/" };

	public static boolean enabled = true;

}

package com.m4399.analytics.common;

import android.content.Context;

import com.m4399.analytics.model.Message;
import com.m4399.analytics.upload.JsonBuilder;
import com.m4399.analytics.upload.LocalCache;
import com.m4399.report.data.EventBundle;

import java.nio.charset.Charset;

/**
 * Keeps a message that could not be sent: connection type 0 in the cached file, 1 in the daily log
 * file, where LocalCache.readFile finds them.
 */
public class LogCache {
	private final Context context;

	public LogCache(Context context) {
		this.context = context;
	}

	public void save(Message message, int connectionType) {
		LocalCache cache = LocalCache.getInstance(context);
		String json = JsonBuilder.toJson(new EventBundle(message, connectionType), context);
		cache.writeFile(json.getBytes(Charset.forName("UTF-8")),
				connectionType == 1 ? cache.getDailyLogFileName() : cache.getCachedFileName());
	}
}

/*
 * Turns a Throwable into an "error_report" event and either sends it at once through EventSender
 * or queues it in EventStore. reportError gathers device info, the formatted stack capped at 700
 * lines, the page trace, an error id from CrashUtils and a title line, and passes the id to the
 * optional listener. The object registers itself with its own Dispatcher, and onError reports with
 * immediate upload, then persists the store. Sender, store and context are set up lazily by the
 * first reportError call, so onError does nothing before it.
 */
package com.m4399.report;

import android.content.Context;

import com.m4399.report.data.QueuedEvent;
import com.m4399.report.data.ThrowableFormatter;
import com.m4399.b.upload.DeviceInfo;
import com.m4399.b.upload.Dispatcher;
import com.m4399.b.upload.ErrorListener;
import com.m4399.b.upload.EventSender;
import com.m4399.b.upload.EventStore;
import com.m4399.b.upload.SessionTracker;
import com.m4399.analytics.upload.ConfigPrefs;
import com.m4399.analytics.upload.CrashUtils;
import com.m4399.analytics.upload.Logger;

import java.util.Map;

public class CrashHandler2 implements ErrorListener {
	private Context context = null;
	private Dispatcher dispatcher = new Dispatcher();

	private ErrorReporter.ErrorIdListener listener;

	private EventStore store;
	private EventSender sender;
	private EventCache pendingCache;
	private SessionTracker sessionTracker = new SessionTracker();
	private boolean initialized = false;

	CrashHandler2() {
		this.dispatcher.setErrorListener(this);
	}

	private void init(Context context) {
		if (!this.initialized) {
			this.context = context.getApplicationContext();

			this.sender = new EventSender(this.context);
			this.store = EventStore.getInstance(this.context);
			this.pendingCache = new EventCache(this.context);

			this.initialized = true;
		}
	}

	private void flush(Context context) {
		this.sessionTracker.recordPause(context);
		this.store.persist();
	}

	void reportError(Context context, Throwable ex, boolean upload,
			boolean reportError) {
		try {
			if (context == null || ex == null) {
				return;
			}

			if (!initialized) {
				init(context);
			}

			Map<String, Object> des = DeviceInfo.getDeviceInfo(this.context);
			String stack = ThrowableFormatter.format(ex);
			// Id and title below use the full stack; only the stored content is cut, e.g. a
			// 900-line stack keeps its first 700 lines, each ended with "\n".
			String[] sz = stack.split("\n");
			// keep at most 700 lines of the stack
			if (sz.length <= 700) {
				des.put("content", stack);
			} else {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 700; i++) {
					sb.append(sz[i]).append("\n");
				}
				des.put("content", sb.toString());
			}

			if (reportError) {
				des.put("custom_error", Integer.valueOf(1));
			}

			des.put("globe_page_trace", ReportConfig.getGlobePageTrace());

			String errid = null;
			// Errors reported by the app hash only the first line plus the first Caused by line;
			// others use ReportConfig.maxLines.
			if (reportError) {
				errid = CrashUtils.digestStack(stack, 1);
			} else {
				errid = CrashUtils.digestStackDefault(stack);
			}
			des.put("err_id", errid);
			String causedByLine = CrashUtils.getCausedByLine(stack);
			des.put("err_title", causedByLine);
			if (listener != null) {
				listener.onErrorId(errid);
			}
			if (upload) {
				this.sender.send("error_report", des, -1L, upload, 0);
			} else {
				this.store.add(new QueuedEvent("error_report", des, -1L, 1));
			}
		} catch (Exception e) {
			Logger.logError(e);
			return;
		}
	}

	@Override
	public void onError(Throwable e) {
		if (context != null) {
			if (e != null) {
				reportError(context, e, true, false);
			}
			flush(context);
			ConfigPrefs.getGeneralConfig(context).edit().apply();

			CrashCatcher.getInstance();
		}
	}
}

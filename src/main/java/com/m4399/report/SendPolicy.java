/*
 * Send decisions as BasePolicy subclasses whose shouldSend takes an urgency flag. The time based
 * ones compare the current time with the shared SessionInfo timestamp against a window, and among
 * them only IntervalPolicy lets urgency bypass that window.
 */
package com.m4399.report;

import android.content.Context;

import com.m4399.b.upload.DeviceInfo;
import com.m4399.b.upload.SessionInfo;

public class SendPolicy {
	public static class BasePolicy {
		public boolean shouldSend(boolean urgent) {
			return true;
		}
	}

	public static class AlwaysPolicy extends BasePolicy {
		@Override
		public boolean shouldSend(boolean urgent) {
			return true;
		}
	}

	public static class PassThroughPolicy extends BasePolicy {
		@Override
		public boolean shouldSend(boolean urgent) {
			return urgent;
		}
	}

	public static class IntervalPolicy extends BasePolicy {
		private static long DEFAULT_INTERVAL = 90000L;
		/**
		 * MAX_INTERVAL is 86,400,000 ms, so setInterval(100,000,000) stores the 90,000 ms default
		 * instead; zero or negative values are kept.
		 */
		private static long MAX_INTERVAL = 24L * 60L * 60L * 1000L;
		private long interval;
		private SessionInfo session;

		public IntervalPolicy(SessionInfo session, long interval) {
			this.session = session;
			setInterval(interval);
		}

		// intervals longer than a day fall back to the default
		public void setInterval(long interval) {
			interval = interval > MAX_INTERVAL ? DEFAULT_INTERVAL : interval;
			this.interval = interval;
		}

		@Override
		public boolean shouldSend(boolean urgent) {
			return urgent
					|| System.currentTimeMillis() - session.timestamp >= interval;
		}
	}

	public static class ThreeHourPolicy extends BasePolicy {
		private SessionInfo session;
		private final long windowMillis = 3L * 3600L * 1000L;

		public ThreeHourPolicy(SessionInfo session) {
			this.session = session;
		}

		@Override
		public boolean shouldSend(boolean urgent) {
			// Urgency is ignored; this sends only once 10,800,000 ms have passed since the session
			// timestamp.
			return System.currentTimeMillis() - session.timestamp >= windowMillis;
		}
	}

	public static class DailyPolicy extends BasePolicy {
		private SessionInfo session;
		/**
		 * 24 hours, 86,400,000 ms; urgency is ignored as in ThreeHourPolicy.
		 */
		private long interval = 24 * 3600 * 1000L;

		public DailyPolicy(SessionInfo session) {
			this.session = session;
		}

		@Override
		public boolean shouldSend(boolean urgent) {
			return System.currentTimeMillis() - session.timestamp >= interval;
		}
	}

	public static class NetworkPolicy extends BasePolicy {
		private Context context = null;

		public NetworkPolicy(Context context) {
			this.context = context;
		}

		@Override
		public boolean shouldSend(boolean urgent) {
			// Urgency is ignored: sending depends only on a Wi-Fi connection.
			return DeviceInfo.isWifiConnected(context);
		}
	}
}

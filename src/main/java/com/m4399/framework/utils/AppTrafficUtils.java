/*
 * Records the app's cumulative network traffic under config keys and reports the difference
 * between two recordings. setAppTrafficList stores received plus sent bytes for the app's uid and
 * writes a readable entry to a log file. getTrafficGap subtracts the start key from the end key.
 * timeingTraffic records the end key after a delay and shows the gap in a toast, so the start key
 * should be recorded first.
 */
package com.m4399.framework.utils;

import android.net.TrafficStats;
import android.text.format.Formatter;
import android.widget.Toast;

import timber.log.Timber;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.ISysConfigKey;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.storage.StorageManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 应用流量使用统计
 */
public class AppTrafficUtils {
	/**
	 * Built once when the class loads, from the app path at that moment.
	 */
	private final static String logPath = StorageManager.getAppPath() + "/apptraffic/traffic.log";

	/**
	 * 存储当前时间的流量
	 * @param sysConfigDataKey 保存至该key
	 */
	public static void setAppTrafficList(ISysConfigKey sysConfigDataKey) {
		// TrafficStats counts per uid, so traffic from every process sharing this uid is included.
		int uid = BaseApplication.getApplication().getApplicationInfo().uid;
		//接收字节数
		long receiveBytes = TrafficStats.getUidRxBytes(uid);
		//发送字节数
		long sendBytes = TrafficStats.getUidTxBytes(uid);
		if(receiveBytes == TrafficStats.UNSUPPORTED) {
			Timber.w("不支持接收流量统计");
		}
		if(sendBytes == TrafficStats.UNSUPPORTED) {
			Timber.w("不支持发送流量统计");
		}
		// A negative count, such as TrafficStats.UNSUPPORTED, stores 0 and skips the log entry.
		if(receiveBytes < 0 || sendBytes < 0) {
			Config.setValue(sysConfigDataKey, 0L);
			return;
		}

		// Example: 3,000 bytes received and 1,000 sent store 4,000.
		long totalBytes = receiveBytes + sendBytes;
		Config.setValue(sysConfigDataKey, totalBytes);

		//保存到文件
		StringBuilder log = new StringBuilder();
		log.append(DateUtils.getFormateDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		log.append("    ");
		log.append(sysConfigDataKey.getKey());
		log.append("\n");
		log.append("    ");
		log.append("receive:");
		log.append(receiveBytes);
		log.append(" bytes\n");
		log.append("    ");
		log.append("transmit:");
		log.append(sendBytes);
		log.append(" bytes\n");
		log.append("    ");
		log.append("total:");
		log.append(totalBytes);
		log.append(" bytes\n\n");

		try {
			// A failed write is only printed; the config value above has already been stored.
			FileUtils.writeToFile(new File(logPath), log.toString(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 比较流量
	 * @param sysConfigDataKeyStart 开始流量
	 * @param sysConfigDataKeyEnd 结束流量
	 * @return 当前流量
	 */
	public static String getTrafficGap(SysConfigKey sysConfigDataKeyStart, SysConfigKey sysConfigDataKeyEnd) {
		Long trafficStart = (Long) Config.getValue(sysConfigDataKeyStart);
		Long trafficEnd = (Long) Config.getValue(sysConfigDataKeyEnd);
		// Example: a start of 1,000,000 and an end of 1,524,288 pass 524,288 bytes to
		// Formatter.formatFileSize. The gap is negative if the keys were recorded in the opposite
		// order.
		return Formatter.formatFileSize(BaseApplication.getApplication(), trafficEnd - trafficStart);
	}

	/**
	 * 清除已保存的流量
	 * @param sysConfigDataKey 需要清楚的key
	 */
	public static void clear(SysConfigKey sysConfigDataKey) {
		Config.setValue(sysConfigDataKey, 0L);
	}

	/**
	 * 计时流量
	 * @param sysConfigDataKeyStart 起始时流量key
	 * @param sysConfigDataKeyEnd 结束时流量key
	 * @param seconds 秒数
	 */
	static public void timeingTraffic(final SysConfigKey sysConfigDataKeyStart, final SysConfigKey sysConfigDataKeyEnd, final int seconds) {
		// The timer fires once after the given number of seconds, and map runs on the main thread,
		// where showing the Toast is allowed.
		Observable.timer(seconds, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
				.map(new Func1<Long, Object>() {
					@Override
					public Object call(Long along) {
						// Records into sysConfigDataKeyEnd, so the gap shown is current.
						AppTrafficUtils.setAppTrafficList(sysConfigDataKeyEnd);
						Toast.makeText(BaseApplication.getApplication()
								, "启动" + seconds + "s 消耗流量" + AppTrafficUtils.getTrafficGap(sysConfigDataKeyStart, sysConfigDataKeyEnd), Toast.LENGTH_SHORT).show();
						return null;
					}
				}).subscribe();

	}
}

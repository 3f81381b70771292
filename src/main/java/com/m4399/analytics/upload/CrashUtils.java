/*
 * Static helpers for crash reporting: they turn a stack trace into a stable error id and a title
 * line, and move bytes between files, streams and gzip data. digestStackDefault reads
 * ReportConfig.maxLines and calls digestStack, which strips changing text, picks lines and hashes
 * them with md5; ReportConfig.fullStack also changes what is hashed. getCausedByLine picks the
 * line used as the error title.
 */
package com.m4399.analytics.upload;

import android.text.TextUtils;

import com.m4399.report.ReportConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

public class CrashUtils {

	public static final String LINE_SEPARATOR = System
			.getProperty("line.separator");

	/**
	 * On success returns the 32-character lowercase hex MD5 of the key's bytes in the platform
	 * default charset; any failure, including a null key, is logged and gives "err" instead.
	 */
	public static String md5(String key) {
		try {

			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(key.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// A byte below 0x10 gives a single hex digit, e.g. 0x0a gives "a", so a "0" is
				// padded in front to keep two digits per byte.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				if (1 == h.length()) {
					hexString.append("0");
				}

				hexString.append(h);

			}

			return hexString.toString();
		} catch (Throwable th) {
			Logger.error("HELPER", "get MD5 error", th);
		}

		return "err";
	}

	/**
	 * Hashes a normalized prefix of the stack: the first `lines` lines plus the first later line
	 * containing "Caused by", looking at no more than 30 lines, with the chosen lines joined
	 * without separators; null or empty input returns "".
	 */
	public static String digestStack(String stack, int lines) {
		if ((stack == null) || TextUtils.isEmpty(stack)) {
			return "";
		}
		// The @ match also consumes its closing character: "Foo@1b2c at Bar.java:42" becomes
		// "Foo@bc at Bar.java:" and then "Fooat Bar.java:".
		stack = stack.trim().replaceAll("\\d+?", "")
				.replaceAll("@.*?[^a-z0-9]", "");
		// 删除所有数字
		// 删除所有@打头，到第一个非小写字母且非数字字符为止的串
		String[] sz = stack.split("\n");
		StringBuilder sb = new StringBuilder();
		if (!ReportConfig.fullStack) {
			// 只取exception的类名；不取描述
			String[] part = sz[0].split(":");
			sz[0] = part[0];
		}

		for (int i = 0, len = sz.length > 30 ? 30 : sz.length; i < len; ++i) {
			if (i < lines) {
				sb.append(sz[i]);
			} else {
				String line = sz[i];
				// 如果当前行，含有 Caused by 关键字，则进行md5，并退出；否则，继续
				if (line.contains("Caused by")) {
					sb.append(line);
					break;
				}
			}
		}
		return md5(sb.toString());
	}

	/**
	 * A null file does nothing and a parent directory that cannot be created throws, but
	 * IOExceptions while replacing or writing the file are swallowed; only a failing close still
	 * throws.
	 */
	public static void writeText(File file, String content) throws IOException {
		if (file == null) {
			return;
		}

		File dir = file.getParentFile();
		if ((dir != null) && (!dir.exists()) && (!dir.mkdirs())) {
			throw new IOException(dir.getAbsolutePath() + " make fail.");
		}

		RandomAccessFile rf = null;
		try {
			// RandomAccessFile in "rw" mode does not truncate, so the old file is removed first or
			// its longer tail would outlive the new text.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			rf = new RandomAccessFile(file, "rw");

			rf.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			// write errors are ignored
		} finally {
			if (rf != null) {
				rf.close();
			}
		}
	}

	public static void writeBytes(File file, byte[] content) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(content);
			os.flush();
		} finally {
			closeQuietly(os);
		}
	}

	public static void closeQuietly(OutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Reads to the end of the stream in 1 KB chunks and leaves closing the stream to the caller.
	 */
	public static byte[] readBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int count = stream.read(buffer);
			if (-1 != count) {
				os.write(buffer, 0, count);
			} else {
				return os.toByteArray();
			}
		}
	}

	/**
	 * Values of ReportConfig.maxLines at or below 0 act as 1; the default 5 hashes five leading
	 * lines.
	 */
	public static String digestStackDefault(String stack) {
		int maxLines = ReportConfig.maxLines > 0 ? ReportConfig.maxLines : 1;
		return digestStack(stack, maxLines);
	}

	public static byte[] gunzip(InputStream stream) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(stream);
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		byte[] buffer = new byte[2048];
		while (true) {
			int count = gis.read(buffer);
			if (-1 == count) {
				break;
			}
			output.write(buffer, 0, count);
		}
		// Closing the GZIPInputStream also closes the stream it wraps.
		gis.close();
		output.close();
		return output.toByteArray();
	}

	/**
	 * Returns the first line containing "Caused by:", or the trimmed stack's first line when none
	 * does; e.g. "E: x\n at A\nCaused by: B" gives "Caused by: B".
	 */
	public static String getCausedByLine(String stack) {
		if ((stack == null) || TextUtils.isEmpty(stack)) {
			return "";
		}
		String[] sz = stack.trim().split("\n");
		if (sz.length == 0) {
			return "";
		}
		String causedByLine = sz[0];

		for (int i = 0; i < sz.length; ++i) {
			String line = sz[i];
			if (line.contains("Caused by:")) {
				causedByLine = line;
				break;
			}

		}

		return causedByLine;
	}

	public static void closeQuietly(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ex) {
			}
		}
	}

}

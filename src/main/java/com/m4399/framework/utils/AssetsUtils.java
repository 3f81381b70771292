/*
 * Opens and reads files packaged in assets. If opening through the given context fails, it tries
 * again through the Application's AssetManager. It can also copy an asset to a file path in 16 KiB
 * chunks; that copy throws its IOException unchecked, so it either returns true or throws.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.content.res.AssetManager;

import timber.log.Timber;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.io.FileOutputStreamWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * assets 文件夹有关操作工具类
 * 
 */
public class AssetsUtils {

	/**
	 * 读取assets文件,先用传入的context读取，失败时改用Application的assets
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static InputStream readAssetsStream(Context context, String fileName)
			throws IOException {
		InputStream is = null;
		// A null context or any failed open through it, including a missing file, leads to a
		// second attempt through the Application. Exceptions from that attempt propagate as
		// declared.
		try {
			AssetManager manager = context.getAssets();
			is = manager.open(fileName);
		} catch (Throwable tr) {
			Timber.e(tr.toString());
			is = null;
		}
		if (is == null) {
			is = BaseApplication.getApplication().getAssets().open(fileName);
		}
		return is;
	}

	/**
	 * 读取assets文件内容为字符串
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String readAssetsFile(Context context, String fileName) {
		// Stays null when the file cannot be opened or read, since every Throwable is caught.
		String result = null;
		try {
			InputStream inputStream = readAssetsStream(context, fileName);
			result = StreamUtils.stream2String(inputStream);
		} catch (Throwable e) {
			Timber.e(e.toString());
		}
		return result;
	}

	/**
	 * assets中的文件复制到某个目标去
	 * 
	 * @param context
	 * @param fromAssetsFileName
	 * @param toPathName
	 * @return
	 */
	public static boolean assetsFileCopyTo(Context context,
			String fromAssetsFileName, String toPathName) {
		File toFile = new File(toPathName);
		FileOutputStreamWrapper fos = null;
		InputStream inputStream = null;
		try {
			inputStream = readAssetsStream(context, fromAssetsFileName);
			if (inputStream == null) {
				throw new IOException(
						"Assets file read fail: file="
								+ fromAssetsFileName
								+ " context="
								+ (context == null ? "null" : context
										.toString()));
			}
			fos = new FileOutputStreamWrapper(toFile);
			// Each read takes up to 16 * 1024 = 16,384 bytes, and only byteCount bytes are
			// written, so a short final chunk is copied exactly.
			final int kBufSize = 16 * 1024;
			byte[] buffer = new byte[kBufSize];
			int byteCount = 0;

			while ((byteCount = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}
			fos.flush();
			return true;
		} catch (IOException e) {
			// 不声明受检异常，原样抛出
			throw rethrow(e);
		} finally {
			// closeSilent receives both streams whether the copy succeeded or failed.
			FileUtils.closeSilent(inputStream, fos);
		}
	}

	/**
	 * The cast to T is erased, so the IOException is thrown unchanged without being declared. The
	 * RuntimeException return type only lets callers write throw rethrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

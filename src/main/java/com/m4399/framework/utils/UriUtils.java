/*
 * Turns a Uri into a file path. A file Uri gives its path directly; any other Uri is queried
 * through the content resolver for the MediaStore data column. A null Uri or no usable result
 * gives null.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 工具
 */
public class UriUtils {

    /**
     * file:// 取路径；content:// 查 MediaStore 的 _data 列；得不到时返回null
     */
    public static String convertUriToPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // The scheme comparison is case-sensitive, so only the lowercase "file" takes the direct
        // path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // A provider without this column, or one that throws, leads to the catch block below
            // and then to null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is used.
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the cursor here runs on every path, including the early return.
            FileUtils.closeSilent(cursor);
        }
        return null;
    }
}

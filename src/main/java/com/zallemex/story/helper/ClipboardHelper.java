/*
 * Puts plain text on the system clipboard and can confirm it with a toast; the two-argument
 * overload uses the default copy-success message.
 */
package com.zallemex.story.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.Toaster;

/**
 * 剪贴板帮助类
 */

public class ClipboardHelper {

    public static void copyText(Context context, String content) {
        copyText(context, content, R.string.copy_success);
    }

    public static void copyText(Context context, String content, int res) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, content);
        clipboard.setPrimaryClip(clip);
        // A resource id of zero or below skips the toast, so callers pass 0 to copy without any
        // message.
        if (res > 0) {
            Toaster.showToast(context, context.getString(res));
        }
    }
}

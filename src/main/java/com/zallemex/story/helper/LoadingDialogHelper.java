/*
 * Shows and hides a single loading dialog for a context that is held only weakly, creating the
 * dialog on demand and dropping it after dismiss. Once the context has been collected, show does
 * nothing and string lookups return empty text.
 */
package com.zallemex.story.helper;

import android.content.Context;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.LoadingDialog;

import java.lang.ref.WeakReference;

public class LoadingDialogHelper {
    private LoadingDialog dialog;
    private String message;
    private boolean cancelable;
    private WeakReference<Context> contextRef;

    /**
     * 初始化
     * @param context Activity Context
     */
    public LoadingDialogHelper(Context context) {
        this.contextRef = new WeakReference<>(context);
        message = getStringOrEmpty(R.string.loading);
        cancelable = false;
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the reference means the next show builds a new dialog.
        dialog = null;
    }

    public void show() {
        if (dialog == null) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            dialog = new LoadingDialog(context);
        }
        dialog.setCancelable(cancelable);
        // The message is applied only when the dialog is not yet showing, so a setMessage call
        // made during display takes effect on the next show.
        if (!dialog.isShowing()) {
            dialog.setMessage(message);
            dialog.show();
        }
    }

    public void setMessage(String text) {
        message = text;
    }

    public void setMessage(int resId) {
        message = getStringOrEmpty(resId);
    }

    String getStringOrEmpty(int resId) {
        Context context = contextRef.get();
        if (context == null) {
            return "";
        }
        return context.getString(resId);
    }
}

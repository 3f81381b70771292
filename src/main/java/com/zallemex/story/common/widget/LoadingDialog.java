package com.zallemex.story.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zallemex.story.R;

/**
 * A small "loading" dialog: a spinner and one line of text ("加载中..." unless set).
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = View.inflate(context, R.layout.mtd_dialog_loading, null);
        messageView = (TextView) content.findViewById(R.id.tv_loading_message);
        setContentView(content);
    }

    /**
     * Shows the dialog with this text, or changes the text of the showing dialog.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        if (!isShowing()) {
            show();
        }
    }

    public void setMessage(int messageRes) {
        setMessage(getContext().getString(messageRes));
    }
}

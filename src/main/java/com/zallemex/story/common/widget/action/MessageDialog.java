/*
 * A titled button dialog whose content area shows one message TextView. The text is set from a
 * String or from a string resource id.
 */
package com.zallemex.story.common.widget.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallemex.story.R;

public class MessageDialog extends TitledDialog {
    private TextView messageView;

    public MessageDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout contentContainer = getContentContainer();
        // Inflating into a parent attaches the layout and returns that parent, so the lookup below
        // searches the content container.
        View contentView = inflater.inflate(R.layout.mtd_view_alert_action_title_msg_alert, contentContainer);
        messageView = (TextView) contentView.findViewById(R.id.tv_dialog_msg);
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void setMessageResource(int resId) {
        messageView.setText(resId);
    }
}

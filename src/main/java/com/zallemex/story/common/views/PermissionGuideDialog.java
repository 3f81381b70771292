/*
 * Builds a ButtonsDialog with a permission-guide body and a single action button: two text views
 * are filled from HTML string resources, and the button runs the caller's ActionCallback.
 */
package com.zallemex.story.common.views;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.ButtonsDialog;
import com.zallemex.story.common.widget.dialog.action.ActionButtonType;
import com.zallemex.story.helper.StringUtils2;

public class PermissionGuideDialog extends ButtonsDialog {

    public PermissionGuideDialog(Context context, ActionCallback callback) {
        super(context);
        buildLayout(callback);
    }

    private void buildLayout(ActionCallback callback) {

        // The custom layout is inflated straight into the dialog's custom container, so the
        // findViewById calls below search the dialog and find its text views.
        getLayoutInflater().inflate(R.layout.m4399_view_dialog_permission_guide, getCustomContainer());
        TextView spaceTextView = (TextView) findViewById(R.id.permission_space);
        spaceTextView.setText(Html.fromHtml(getContext().getString(R.string.permissions_guide_space)));

        TextView infoTextView = (TextView) findViewById(R.id.permission_info);
        infoTextView.setText(Html.fromHtml(getContext().getString(R.string.permissions_guide_info)));

        addAction(AlertAction.defaultBuilder()
                .setTheme(ActionButtonType.GRREN)
                .setMessage(StringUtils2.getString(R.string.permissions_grant_action))
                .setCallback(callback)
                .build());
        setTitle("");
        // Not cancelable, so the back key and outside taps do not dismiss it.
        setCancelable(false);
    }

}

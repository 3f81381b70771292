/*
 * Action sheet with a save-image entry and a cancel entry, each of which runs the callback given
 * to the constructor.
 */
package com.zallemex.story.vendor.pictureviewer.ui;

import android.content.Context;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.ActionSheetDialog;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.dialog.action.ActionButtonType;

public class PictureMoreDialog extends ActionSheetDialog {

    private AlertAction saveButton;
    private AlertAction cancelButton;

    /**
     * Both callbacks are passed through as they are; PictureViewerFragment passes null for
     * cancelCallback.
     */
    public PictureMoreDialog(Context context, ActionCallback saveCallback, ActionCallback cancelCallback) {
        super(context);
        saveButton = AlertAction.builder(0)
                .setTheme(ActionButtonType.DEFAULT)
                .setMessage(context.getString(R.string.save_image))
                .setCallback(saveCallback)
                .build();
        cancelButton = AlertAction.builder(1)
                .setTheme(ActionButtonType.CANCEL)
                .setMessage(context.getString(R.string.cancel))
                .setCallback(cancelCallback)
                .build();
        // Save is added before cancel, and the builder ids 0 and 1 follow the same order.
        addAction(saveButton);
        addAction(cancelButton);
    }
}

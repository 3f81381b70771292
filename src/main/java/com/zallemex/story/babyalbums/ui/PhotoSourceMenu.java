/*
 * Builds a bottom action sheet with three entries in a fixed order: take a photo, pick from the
 * gallery, then cancel. Each entry runs the callback given for it. The constructor is
 * package-private, so PhotoSourceMenuBuilder creates it.
 */
package com.zallemex.story.babyalbums.ui;

import android.content.Context;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.ActionSheetDialog;
import com.zallemex.story.common.widget.action.AlertAction;

/**
 * 用于选择拍照或从相册中选择照片的菜单
 */
public class PhotoSourceMenu extends ActionSheetDialog {

    private final AlertAction takePhotoItem;
    private final AlertAction pickFromGalleryItem;
    private final AlertAction cancelItem;

    PhotoSourceMenu(Context context, ActionCallback takePhotoCallback, ActionCallback pickFromGalleryCallback, ActionCallback cancelCallback) {
        super(context);
        takePhotoItem = AlertAction.defaultBuilder().setMessage(context.getString(R.string.take_photo)).setCallback(takePhotoCallback).build();
        pickFromGalleryItem = AlertAction.defaultBuilder().setMessage(context.getString(R.string.pick_from_gallery)).setCallback(pickFromGalleryCallback).build();
        cancelItem = AlertAction.cancelBuilder(context).setCallback(cancelCallback).build();

        // The order of the addAction calls sets the order of the entries in the sheet.
        addAction(takePhotoItem);
        addAction(pickFromGalleryItem);
        addAction(cancelItem);
    }
}

/*
 * Collects the callbacks for a PhotoSourceMenu through chained setters and creates the menu in
 * build. Any callback left unset is passed to the menu as null. Instances come only from create,
 * because the constructor is private.
 */
package com.zallemex.story.babyalbums.ui;

import android.content.Context;

import com.zallemex.story.common.widget.action.ActionCallback;

public class PhotoSourceMenuBuilder {
    private Context context;
    private ActionCallback takePhotoListener;
    private ActionCallback pickFromGalleryListener;
    private ActionCallback cancelListener;

    private PhotoSourceMenuBuilder(Context context) {
        this.context = context;
    }

    public static PhotoSourceMenuBuilder create(Context context) {
        return new PhotoSourceMenuBuilder(context);
    }

    /**
     * Each setter returns this so calls can be chained before build.
     */
    public PhotoSourceMenuBuilder setTakePhotoListener(ActionCallback takePhotoListener) {
        this.takePhotoListener = takePhotoListener;
        return this;
    }

    public PhotoSourceMenuBuilder setPickFromGalleryListener(ActionCallback pickFromGalleryListener) {
        this.pickFromGalleryListener = pickFromGalleryListener;
        return this;
    }

    public PhotoSourceMenu build() {
        return new PhotoSourceMenu(context, takePhotoListener, pickFromGalleryListener, cancelListener);
    }
}

package com.zallemex.story.common.widget.dialog;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame that holds a {@link RatioDialog}'s content and carries its background.
 */
public class ContentLayout extends FrameLayout {
    public ContentLayout(Context context) {
        super(context);
    }
}

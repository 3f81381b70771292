package com.zallemex.story.search.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zallemex.story.common.widget.FlowLayout2;

/**
 * The wrapping row container of the "everyone searches" images: the app's own FlowLayout2, which
 * honours each child's margins. Children take {@link LayoutParams}.
 */
public class FlexboxLayout extends FlowLayout2 {

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}

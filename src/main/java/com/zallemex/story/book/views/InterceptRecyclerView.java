/*
 * RecyclerView that, each time it checks whether to intercept a touch, asks the attached FlipView
 * to disallow interception, so the flip view and its parents leave the gesture to this list. Its
 * own interception result is unchanged.
 */
package com.zallemex.story.book.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zallemex.story.book.views.flipview.FlipView;

public class InterceptRecyclerView extends RecyclerView {


    public InterceptRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private FlipView flipView;

    public void setFlipView(FlipView flipView) {
        this.flipView = flipView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Without setFlipView nothing is requested.
        if (flipView != null) {
            flipView.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(e);
    }
}

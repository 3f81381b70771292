/*
 * Fades a CoordinatorLayout child in step with the Y position of the fl_content frame, which
 * layoutDependsOn pairs with it.
 */
package com.zallemex.story.home.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zallemex.story.R;

public class AlphaBehavior extends CoordinatorLayout.Behavior {

    private float initialOffset;

    public AlphaBehavior(){

    }

    public AlphaBehavior(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof FrameLayout && dependency.getId() == R.id.fl_content;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Fades the child in as the content frame moves up towards it
        if (initialOffset == 0){
            // Zero marks the offset as unset, so it is taken from the first change: the frame's Y
            // minus twice the child's height.
            initialOffset = (dependency.getY() - child.getHeight() * 2);
        }
        // Works out to (startY - y) / (startY - 2h): with startY 600 and h 100 this gives 0 at
        // 600, 0.5 at 400 and 1 at 200.
        child.setAlpha((initialOffset - dependency.getY() + child.getHeight() * 2) / initialOffset);
        return true;
    }
}

/*
 * Relative layout that closes its hosting activity on a downward swipe: it records where a touch
 * goes down and, on release, finishes the activity when the finger has moved down further than the
 * scaled minimum fling velocity value, used as a pixel distance.
 */
package com.zallemex.story.listen.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {

    private Context context;
    /**
     * 记录y坐标
     */
    private int downY;
    /**
     * 滑动超过此值，即认为是滑动操作
     */
    private int minFlingVelocity;

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        this.context = context;
    }

    /**
     * 手动处理向下滑动退出事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                // Returning true claims the gesture; without it this view would not receive the
                // matching UP event.
                return true;
            case MotionEvent.ACTION_UP:
                float upY = event.getY();
                // With a threshold of 100, down at y 300 and up at 450 gives 150 and finishes; up
                // at 350 does nothing, and upward moves give negative values that never finish.
                if (upY - downY > minFlingVelocity) {
                    // Only a context that is itself an Activity is finished; a wrapped context
                    // leaves the screen open.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
                return false;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * A SwipeableViewPager whose swiping can be turned off and that remembers its latest scroll state.
 * While canScroll is false both touch handlers return false, so the pager neither intercepts nor
 * consumes gestures and child views still receive them. A listener registered in the constructor
 * copies each scroll-state change into scrollState for getScrollState.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.m4399.support.widget.SwipeableViewPager;

public class ScrollableViewPager extends SwipeableViewPager
{

    private boolean canScroll = true;
    /**
     * Starts at 0, which matches ViewPager's idle state, until the first state change arrives.
     */
    private int scrollState = 0;

    public void setCanScroll(boolean canScroll)
    {
        // Takes effect on the next touch event the pager receives.
        this.canScroll = canScroll;
    }

    public ScrollableViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                scrollState = state;
            }

        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!canScroll)
        {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!canScroll)
        {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public int getScrollState()
    {
        return scrollState;
    }

}

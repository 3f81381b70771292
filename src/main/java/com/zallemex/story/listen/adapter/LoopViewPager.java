/*
 * A ViewPager that wraps a caller's PagerAdapter in a LoopPagerAdapter so paging wraps around,
 * while callers see only real page indices. Position calls translate through getRealPosition and
 * getLoopPosition. An internal page listener, installed in the constructor, watches for the pager
 * settling on the first or last adapter slot, jumps without animation to the matching real page,
 * and forwards real positions to the single outer listener. Adapters go in through initAdapter,
 * because setAdapter is not overridden and would bypass the wrapper. Touch dragging can be
 * switched off.
 */
package com.zallemex.story.listen.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.reflect.Field;

public class LoopViewPager extends ViewPager {

    private LoopPagerAdapter loopAdapter;

    /**
     * Kept here so that a value set before initAdapter is applied to the wrapper it creates.
     */
    private boolean boundaryCaching = false;
    ViewPager.OnPageChangeListener outerPageListener;

    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {

        private float lastOffset = -1;
        // Holds the last reported real position, so a page selected again after a boundary jump is
        // not reported twice.
        private float lastPosition = -1;

        @Override
        public void onPageSelected(int position) {
            int realPosition = loopAdapter.getRealPosition(position);
            if (lastPosition != realPosition) {
                lastPosition = realPosition;
                if (outerPageListener != null) {
                    outerPageListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (loopAdapter != null) {
                int newPosition = loopAdapter.getRealPosition(position);
                // Two consecutive zero offsets mean the pager has come to rest. If it rests on the
                // first or last adapter slot, it is moved without animation to the corresponding
                // real page.
                if (offset == 0 && lastOffset == 0 && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(newPosition, false);
                }

                position = newPosition;
            }
            lastOffset = offset;
            if (outerPageListener != null) {
                // On the last real page fractional offsets are hidden: past halfway it reports
                // page 0 at offset 0, otherwise the last page at offset 0. With 5 real pages,
                // position 4 at offset 0.7 reports (0, 0, 0).
                if (position != loopAdapter.getRealCount() - 1) {
                    outerPageListener.onPageScrolled(position, offset, offsetPixels);
                } else {
                    if(offset > .5){
                        outerPageListener.onPageScrolled(0, 0, 0);
                    }else{
                        outerPageListener.onPageScrolled(position, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null) {
                int position = LoopViewPager.super.getCurrentItem();
                int realPosition = loopAdapter.getRealPosition(position);
                // Same boundary jump as in onPageScrolled, but triggered when scrolling goes idle.
                // The real position is read from the wrapped pager because this class's
                // getCurrentItem already returns a real index.
                if (state == ViewPager.SCROLL_STATE_IDLE && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    setCurrentItem(realPosition, false);
                }
            }
            if (outerPageListener != null) {
                outerPageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        initScroller();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        if (loopAdapter != null) {
            loopAdapter.setBoundaryCaching(flag);
        }
    }

    public void initAdapter(PagerAdapter adapter , int startPosition) {
        loopAdapter = new LoopPagerAdapter(adapter);
        loopAdapter.setBoundaryCaching(boundaryCaching);
        super.setAdapter(loopAdapter);
        // Must follow the adapter assignment, because setCurrentItem(int, boolean) dereferences
        // loopAdapter. startPosition is a real page index.
        setCurrentItem(startPosition ,false);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's own adapter rather than the wrapper, or null before initAdapter.
        return loopAdapter != null ? loopAdapter.getRealAdapter() : loopAdapter;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter != null ? loopAdapter.getRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(loopAdapter.getLoopPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Compares real indices and skips the call when already on that page; otherwise it scrolls
        // with animation.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only stores the outer listener, so the internal listener set on the base class keeps
        // receiving events and stays the one that translates positions.
        outerPageListener = listener;
    }

    /**
     * 初始化侦听器和Scroller
     * */
    private void initScroller(){
        // The super call is needed because this class's own setOnPageChangeListener only stores
        // the outer listener.
        super.setOnPageChangeListener(internalPageListener);

        Field mScroller;
        try {
            // Replaces the value of ViewPager's declared field "m" with a FixedSpeedScroller
            // lasting 500 ms. Any reflection failure is printed and the pager keeps its default
            // value.
            mScroller = ViewPager.class.getDeclaredField("m");

            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
                    new AccelerateDecelerateInterpolator());

            scroller.setDuration(500);

            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 为 false 时禁止滑动
    private boolean scrollEnabled = true;
    public void setCanScroll(boolean canScroll){
        this.scrollEnabled = canScroll;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled this view handles no touch events itself, so a drag does not move the
        // pages.
        if(!scrollEnabled)return false;

        return super.onTouchEvent(ev);
    }
}

/*
 * ViewPager whose setCurrentItem sets the helper's scroller to instant for jumps of more than one
 * page and to non-instant otherwise. After a long jump it sets the flag back to false.
 */
package com.zallemex.story.book.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zallemex.story.book.helper.ViewPagerScrollHelper;
import com.zallemex.story.listen.scroll.ListenScroller;

public class FastOverViewPager extends ViewPager {
    public FastOverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ViewPagerScrollHelper helper = new ViewPagerScrollHelper(this);

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        ListenScroller scroller = helper.getScroller();
        // Example: from page 1 to page 4 the distance is 3, so the instant branch runs; from page
        // 1 to page 2 it is 1, so the normal branch runs.
        if (Math.abs(getCurrentItem() - item) > 1) {
            scroller.setInstant(true);
            super.setCurrentItem(item, smoothScroll);
            scroller.setInstant(false);
        } else {
            scroller.setInstant(false);
            super.setCurrentItem(item, smoothScroll);
        }
    }
}

package com.zallemex.story.book.helper;

import android.support.v4.view.ViewPager;

import com.zallemex.story.listen.scroll.ListenScroller;

import java.lang.reflect.Field;

/**
 * Puts a ListenScroller into a ViewPager in place of its own scroller, so that the pager's page
 * changes can be made instant.
 */
public class ViewPagerScrollHelper {

    private final ListenScroller scroller;

    public ViewPagerScrollHelper(ViewPager viewPager) {
        scroller = new ListenScroller(viewPager.getContext());
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public ListenScroller getScroller() {
        return scroller;
    }
}

/*
 * Shrinks ViewPager pages as they move away from the centered slot and shifts them inward. The
 * fraction that drives this comes from the page's left edge and the pager's scroll and padding,
 * not from the position argument.
 */
package com.zallemex.story.home.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private ViewPager pager;
    private static final float MIN_SCALE = 0.85925925f;

    public ScalePageTransformer(ViewPager viewPager) {
        this.pager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {
        float width = page.getWidth();
        float rawWidth = width;
        float scrollFraction = getPageScrollFraction(pager, page);
        // Scale falls linearly from 1 at fraction 0 to MIN_SCALE at ±1, since the two constants
        // sum to 1. For example, fraction 0.5 gives about 0.93, and a 1000 px page then shifts
        // about 35 px.
        float scaleValue = (1 - Math.abs(scrollFraction)) * 0.14074075f + MIN_SCALE;
        float translateX = rawWidth * (1 - scaleValue) / 2;
        page.setScaleY(scaleValue);
        page.setScaleX(scaleValue);
        //根据位移方向移动页面
        if (scrollFraction < 0) {
            page.setTranslationX(translateX);
        } else {
            page.setTranslationX(-translateX);
        }
    }

    //获取滑动百分比
    private float getPageScrollFraction(ViewPager viewPager, View view) {
        // The fraction is 0 when the page's left edge sits at the padded content start, and ±1 one
        // content width away.
        int allowPageScale = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager
                .getPaddingRight();
        int currentAdjustPageScale = view.getLeft() - viewPager.getScrollX() - viewPager
                .getPaddingLeft();
        float curretnPageScrollFraction = (float) currentAdjustPageScale / (float) allowPageScale;
        return curretnPageScrollFraction;
    }

}

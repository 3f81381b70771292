// Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout), which no registry serves: a row of
// equal-width tabs built from tab entities, with no ViewPager (own code).
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Lays out the tab entities' titles and icons as equal-width tabs and reports taps as select or
 * reselect; unlike the library, its tl_ XML attributes are not read, and an empty entity list
 * gives no tabs rather than an exception.
 */
public class CommonTabLayout extends FrameLayout {

    private final TabStrip strip;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new TabStrip(context, true);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        strip.setOnTabClickListener(new TabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                if (strip.getCurrent() == index) {
                    if (listener != null) {
                        listener.onTabReselect(index);
                    }
                } else {
                    strip.setCurrent(index);
                    if (listener != null) {
                        listener.onTabSelect(index);
                    }
                }
            }
        });
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        int count = tabEntities.size();
        CharSequence[] titles = new CharSequence[count];
        int[] selectedIcons = new int[count];
        int[] unselectedIcons = new int[count];
        for (int i = 0; i < count; i++) {
            CustomTabEntity entity = tabEntities.get(i);
            titles[i] = entity.getTabTitle();
            selectedIcons[i] = entity.getTabSelectedIcon();
            unselectedIcons[i] = entity.getTabUnselectedIcon();
        }
        strip.setTabs(titles, selectedIcons, unselectedIcons);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        strip.setCurrent(currentTab);
    }

    public void setIndicatorColor(int indicatorColor) {
        strip.indicatorColor = indicatorColor;
        strip.invalidate();
    }

    public void setTextSelectColor(int textSelectColor) {
        strip.textSelectColor = textSelectColor;
        strip.updateTabs();
    }

    public void setTextUnselectColor(int textUnselectColor) {
        strip.textUnselectColor = textUnselectColor;
        strip.updateTabs();
    }
}

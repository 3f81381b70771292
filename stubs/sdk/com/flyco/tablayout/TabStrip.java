// Stand-in for FlycoTabLayout (com.flyco.tablayout), which no registry serves: the row of tabs and the
// indicator shared by SlidingTabLayout and CommonTabLayout (own code, not the library's).
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.widget.MsgView;

/**
 * Draws the tab row shared by both layouts. Each tab is a frame holding the title and a badge
 * fixed at 6 by 6 dp in its top-left corner. The indicator follows the current or swiping
 * position: style 0 is a bar, 1 a triangle, and 2 a rounded block, which is drawn before the tabs
 * so it sits behind the title. Text colours and icons are reapplied on every selection. Unlike the
 * library's badge, which grows to show a message count, this badge stays a fixed dot, so text set
 * on it has only 6 dp to show in.
 */
class TabStrip extends LinearLayout {

    interface OnTabClickListener {
        void onTabClick(int index);
    }

    private final boolean equalWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private OnTabClickListener clickListener;
    private int[] selectedIcons;
    private int[] unselectedIcons;
    private int current;
    private int scrollPosition;
    private float offset;
    int indicatorStyle;
    int indicatorColor = 0xFFFFCD35;
    int textSelectColor = 0xDE000000;
    int textUnselectColor = 0x8A000000;
    float tabPadding;

    TabStrip(Context context, boolean equalWidth) {
        super(context);
        this.equalWidth = equalWidth;
        tabPadding = equalWidth ? 0 : dp(20);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    void setOnTabClickListener(OnTabClickListener listener) {
        this.clickListener = listener;
    }

    /** Rebuilds the tabs; the icon arrays may be null, and a 0 entry means no icon. */
    void setTabs(CharSequence[] titles, int[] selectedIcons, int[] unselectedIcons) {
        removeAllViews();
        this.selectedIcons = selectedIcons;
        this.unselectedIcons = unselectedIcons;
        for (int i = 0; i < titles.length; i++) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setSingleLine();
            tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            MsgView badge = new MsgView(getContext());
            badge.setVisibility(GONE);
            tab.addView(badge, new FrameLayout.LayoutParams(dp(6), dp(6), Gravity.LEFT | Gravity.TOP));
            tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTabClick(index);
                    }
                }
            });
            addView(tab, equalWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        setCurrent(current < titles.length ? current : 0);
    }

    int getCurrent() {
        return current;
    }

    void setCurrent(int index) {
        current = index;
        scrollPosition = index;
        offset = 0;
        updateTabs();
    }

    /** Follows a pager swipe: the indicator slides from tab position towards the next one. */
    void setScroll(int position, float positionOffset) {
        scrollPosition = position;
        offset = positionOffset;
        invalidate();
    }

    void setTabPadding(float px) {
        tabPadding = px;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPadding((int) px, 0, (int) px, 0);
        }
    }

    TextView getTitleView(int index) {
        return (TextView) ((FrameLayout) getChildAt(index)).getChildAt(0);
    }

    MsgView getMsgView(int index) {
        return (MsgView) ((FrameLayout) getChildAt(index)).getChildAt(1);
    }

    void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = getTitleView(i);
            boolean selected = i == current;
            title.setTextColor(selected ? textSelectColor : textUnselectColor);
            int[] icons = selected ? selectedIcons : unselectedIcons;
            int icon = icons != null && i < icons.length ? icons[i] : 0;
            title.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (indicatorStyle == 2) {
            drawIndicator(canvas);
        }
        super.dispatchDraw(canvas);
        if (indicatorStyle != 2) {
            drawIndicator(canvas);
        }
    }

    /** Style 0: a bar under the title; 1: a small triangle; 2: a rounded block behind the title. */
    private void drawIndicator(Canvas canvas) {
        int position = scrollPosition;
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        float left = titleLeft(position);
        float right = titleRight(position);
        if (offset > 0 && position + 1 < getChildCount()) {
            left += (titleLeft(position + 1) - left) * offset;
            right += (titleRight(position + 1) - right) * offset;
        }
        paint.setColor(indicatorColor);
        float bottom = getHeight();
        if (indicatorStyle == 1) {
            float center = (left + right) / 2;
            path.reset();
            path.moveTo(center - dp(5), bottom);
            path.lineTo(center + dp(5), bottom);
            path.lineTo(center, bottom - dp(4));
            path.close();
            canvas.drawPath(path, paint);
        } else if (indicatorStyle == 2) {
            TextView title = getTitleView(position);
            rect.set(left - dp(8), title.getTop() - dp(4), right + dp(8), title.getBottom() + dp(4));
            canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
        } else {
            rect.set(left, bottom - dp(2), right, bottom);
            canvas.drawRect(rect, paint);
        }
    }

    private float titleLeft(int index) {
        return getChildAt(index).getLeft() + getTitleView(index).getLeft();
    }

    private float titleRight(int index) {
        return getChildAt(index).getLeft() + getTitleView(index).getRight();
    }

    int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

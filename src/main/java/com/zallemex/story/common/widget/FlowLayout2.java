/*
 * A ViewGroup that places its children left to right and wraps them onto new rows when the next
 * child would pass the padded width. onMeasure measures the children into rows, optionally widens
 * each row's children to fill the width, and can cap the number of rows. When the cap is reached
 * it removes the surplus children. onLayout then splits the visible children into FlowRow objects
 * again, using their final measured widths, and places each row according to gravity. Both passes
 * count each child's margins, so the layout params must be MarginLayoutParams.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zallemex.story.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout2 extends ViewGroup {
    /**
     * Rebuilt from scratch on every onLayout call; it holds the rows in top-to-bottom order.
     */
    protected List<FlowRow> rows = new ArrayList<FlowRow>();
    /**
     * Scratch list of the children in the row being measured; onMeasure passes it to stretchRow
     * when a row closes and clears it afterwards.
     */
    protected List<View> currentRow = new ArrayList<View>();

    /**
     * 0 or less means no row limit; only a positive value makes onMeasure stop and remove
     * children.
     */
    private int maxRows = 0;
    private int gravity;
    private int stretch;

    public FlowLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index: 0 is gravity (default -1, start), 2 is stretch (default 0,
        // which turns stretching on) and 1 is maxRows (default 0, unlimited).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MTDFlowLayout);
        gravity = a.getInt(0, -1);
        stretch = a.getInt(2, 0);
        maxRows = a.getInt(1, 0);
        a.recycle();
    }

    public FlowLayout2(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        currentRow.clear();
        int width = 0;
        int height = 0;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthPaddings = getPaddingLeft() + getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;

        int count = getChildCount();
        // Usable row width inside the horizontal padding; every wrap and clamp decision compares
        // against it.
        int viewWidth = widthSize - widthPaddings;
        int i = 0;
        // Counts the row now being filled, starting at the first row, so with maxRows 2 the break
        // comes when a third row would begin.
        int rowCount = 1;
        for(; i < count; i++) {
            View child = getChildAt(i);
            // A GONE child takes no space, but if it is the last child the open row must still be
            // closed here, because the visible-child path below never reaches its last-child
            // check.
            if(child.getVisibility() == View.GONE) {
                if(i == count - 1) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                    stretchRow(currentRow, lineWidth, viewWidth);
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            childWidth += params.leftMargin + params.rightMargin;
            childHeight += params.topMargin + params.bottomMargin;

            //a child wider than the row is clamped to the row width
            if(childWidth > viewWidth) {
                // A child whose width with margins passes the row is remeasured at exactly the row
                // width minus its margins, with its height kept. For example, 400 px in a 300 px
                // row becomes 300 px including margins.
                int measureSpec = MeasureSpec.makeMeasureSpec(viewWidth - params.leftMargin - params.rightMargin, MeasureSpec.EXACTLY);
                child.measure(measureSpec, MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                childWidth = viewWidth;
            }
            // For example, with viewWidth 300 and children 120, 120 and 120 wide, the first two
            // make 240; the third would make 360, so the first row is closed and the third starts
            // a new one.
            if(lineWidth + childWidth > viewWidth) {//a new line
                stretchRow(currentRow, lineWidth, viewWidth);
                currentRow.clear();
                width = Math.max(width, lineWidth);
                height += lineHeight;
                // Breaking here leaves child i out of every row; that child and everything after
                // it is then removed below.
                if(maxRows > 0 && ++rowCount > maxRows) {
                    break;
                }
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {//this line is fine
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            currentRow.add(child);

            if(i == count - 1) {//last child
                width = Math.max(lineWidth, width);
                height += lineHeight;
                stretchRow(currentRow, lineWidth, viewWidth);
            }
        }

        // i is smaller than count only after the break, so this drops every child from the one
        // that would have started row maxRows + 1. The removal is permanent, not just hidden.
        if(maxRows > 0 && i < count) {
            removeViews(i, count - i);
        }
        currentRow.clear();

        // With AT_MOST or UNSPECIFIED, the size is the widest row, or the sum of row heights, plus
        // padding. Only EXACTLY keeps the size from the spec.
        if(widthMode != MeasureSpec.EXACTLY) {
            width += getPaddingLeft();
            width += getPaddingRight();
            widthSize = width;
        }

        if(heightMode != MeasureSpec.EXACTLY) {
            height += getPaddingTop();
            height += getPaddingBottom();
            heightSize = height;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    //widen every child of a row evenly so the row fills the available width; only done when stretch is 0
    protected void stretchRow(List<View> row, int rowWidth, int maxWidth) {
        if(stretch != 0) {
            return;
        }

        // Spare width is split evenly with integer division, so some pixels can be left over. For
        // example, maxWidth 300 and rowWidth 250 across 3 views gives 16 px each, leaving 2 px
        // unused. An empty row gets 0.
        int difference = row.size() > 0 ? (maxWidth - rowWidth) / row.size() : 0;

        for(int i = 0; i < row.size(); i++) {
            View view = row.get(i);
            int oldWidth = view.getMeasuredWidth();
            int newWidth = oldWidth + difference;
            // Remeasuring with EXACTLY at the old height fixes the new width, so onLayout sees the
            // stretched widths through getMeasuredWidth.
            view.measure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are split again from the measured sizes rather than reused from onMeasure, because
        // stretching and clamping changed the widths.
        rows.clear();

        int width = getWidth();
        int viewWidth = width - getPaddingLeft() - getPaddingRight();

        int currentRowWidth = 0;

        int count = getChildCount();

        FlowRow row = new FlowRow();
        for(int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if(child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // The same wrap test as in onMeasure, applied to the final widths. The new row starts
            // at width 0 and is then grown by this child in the lines below.
            if(row.getWidth() + childWidth > viewWidth) {
                rows.add(row);
                row = new FlowRow();
                row.setWidth(0);
                row.setHeight(childHeight);
            }

            row.setWidth(row.getWidth() + childWidth);
            row.setHeight(Math.max(row.getHeight(), childHeight));
            row.addView(child);
        }
        rows.add(row);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowCount = rows.size();
        for(int i = 0; i < rowCount; i++) {
            row = rows.get(i);
            currentRowWidth = row.getWidth();
            //-1: start, 0: centered, 1: end
            switch(gravity) {
                case -1:
                    left = getPaddingLeft();
                    break;
                case 0:
                    // Centering splits the row's free space. For example, viewWidth 300 and a row
                    // 240 wide start at paddingLeft + 30; with gravity 1 they would start at
                    // paddingLeft + 60.
                    left = getPaddingLeft() + (viewWidth - currentRowWidth) / 2;
                    break;
                case 1:
                    left = getPaddingLeft() + viewWidth - currentRowWidth;
                    break;
            }
            for(int j = 0; j < row.getViews().size(); j++) {
                View child = row.getViews().get(j);
                if(child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();
                int leftMargin = left + childParams.leftMargin;
                int topMargin = top + childParams.topMargin;

                // Each child's bounds sit inside its margins, so margins take up space without
                // being drawn.
                child.layout(leftMargin, topMargin, leftMargin + child.getMeasuredWidth(), topMargin + child.getMeasuredHeight());

                left += child.getMeasuredWidth() + childParams.leftMargin + childParams.rightMargin;

            }
            // Rows stack by their tallest child including margins, so a shorter child in the row
            // leaves a gap below it.
            top += row.getHeight();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // These three overrides make every child carry MarginLayoutParams, which the casts in
        // onMeasure and onLayout depend on.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    /**
     * Holds one laid-out row: its views, their summed width including margins, and the tallest
     * height including margins.
     */
    class FlowRow {
        private List<View> views;
        private int width = 0;
        private int height = 0;

        public FlowRow() {
            views = new ArrayList<View>();
        }

        public void addView(View view) {
            views.add(view);
        }

        public List<View> getViews() {
            return views;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}

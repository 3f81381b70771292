/*
 * Adds spacing around each RecyclerView item and paints that spacing in one solid colour, so the
 * gaps read as divider lines. getItemOffsets reserves the configured left, top, right and bottom
 * space for an item. It drops the top gap for the first adapter position and the bottom gap for
 * the last. onDraw calls that same method for every attached child and fills each nonzero gap with
 * the shared paint.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.utils.DensityUtils;

/**
 * RecyclerView分割线
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration
{

    /**
     * The paint and the scratch rect are created once in initPaint and reused for every child on
     * each draw pass.
     */
    private Paint dividerPaint;

    private int leftOffset;
    private int rightOffset;
    private int topOffset;
    private int bottomOffset;
    private Rect offsetRect;

    private int dividerColor;

    public ListDividerDecoration(Context context)
    {
        this(DensityUtils.dip2px(context, 0));
    }

    public ListDividerDecoration(int bottomOffset)
    {
        this(bottomOffset, 0xFFE5E5E5);
    }

    public ListDividerDecoration(int bottomOffset, int dividerColor)
    {
        this(0, 0, 0, bottomOffset, dividerColor);
    }

    /**
     * Offsets are in pixels. Each one is both the gap reserved on that side of an item and the
     * thickness of the band drawn there.
     */
    public ListDividerDecoration(int leftOffset, int topOffset, int rightOffset, int bottomOffset, int dividerColor)
    {
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        this.dividerColor = dividerColor;
        initPaint();
    }

    private void initPaint()
    {
        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(dividerColor);
        offsetRect = new Rect(0, 0, 0, 0);
    }

    private void resetRect(Rect rect)
    {
        rect.top = 0;
        rect.left = 0;
        rect.bottom = 0;
        rect.right = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.left = leftOffset;
        outRect.top = topOffset;
        outRect.right = rightOffset;
        outRect.bottom = bottomOffset;

        // 获取View的位置
        int position = parent.getChildAdapterPosition(view);

        // The last index comes from the adapter's item count, not the attached child count, so
        // only the real final item loses its bottom gap; with 5 items, last is 4.
        int childCount = parent.getAdapter().getItemCount();
        int last = childCount - 1;

        // 最上层不需要线
        if (position == 0)
        {
            outRect.top = 0;
        }

        // 最下层不需要线
        if (position == last)
        {
            outRect.bottom = 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDraw(c, parent, state);
        final Rect dividerRect = offsetRect;
        final Paint p = dividerPaint;
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = parent.getChildAt(i);
            resetRect(dividerRect);

            // Reusing getItemOffsets keeps the drawn bands identical to the reserved gaps,
            // including the zeroed top of the first item and bottom of the last.
            getItemOffsets(dividerRect, child, parent, null);

            if (dividerRect.top > 0)
            {
                // Top and bottom bands are widened by the left and right offsets so they meet the
                // side bands at the corners; with left 10, right 0 and a child spanning x 10 to
                // 200, the bottom band runs from x 0 to 200.
                c.drawRect(child.getLeft() - dividerRect.left, child.getTop() - dividerRect.top, child.getRight() + dividerRect.right, child.getTop(), p);
            }
            if (dividerRect.left > 0)
            {
                c.drawRect(child.getLeft() - dividerRect.left, child.getTop(), child.getLeft(), child.getBottom(), p);
            }
            if (dividerRect.right > 0)
            {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + dividerRect.right, child.getBottom(), p);
            }
            if (dividerRect.bottom > 0)
            {
                c.drawRect(child.getLeft() - dividerRect.left, child.getBottom(), child.getRight() + dividerRect.right, child.getBottom() + dividerRect.bottom, p);
            }
        }
    }
}

/*
 * Adds a left margin before the first item, a gap on the right of every item and the edge margin
 * on the right of the last item instead.
 */
package com.zallemex.story.home.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing;
    private int itemSpacing;

    public SpacingDecoration(Context context) {
        edgeSpacing = DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_16));
        itemSpacing = DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_16));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        // Example with three items: position 0 gets left = edgeSpacing and right = itemSpacing,
        // position 1 gets right = itemSpacing, and position 2 gets right = edgeSpacing. A lone
        // item gets edgeSpacing on both sides. Both values come from the same integer resource, so
        // the end margin equals the gap.
        if (index == 0) {
            outRect.left = edgeSpacing;
        }
        outRect.right = itemSpacing;
        if (index == parent.getAdapter().getItemCount() - 1) {
            outRect.right = edgeSpacing;
        }
    }
}

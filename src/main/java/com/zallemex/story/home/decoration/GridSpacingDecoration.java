/*
 * Spaces items by parity: even positions take a right gap and odd positions a left gap. Every item
 * gets topSpacing above it except the first two positions.
 */
package com.zallemex.story.home.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int columnSpacing;
    private int rightSpacing;
    private int topSpacing;

    public GridSpacingDecoration(Context context) {
        topSpacing = DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_24));
        columnSpacing = DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_8));
        rightSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topSpacing;
        int index = parent.getChildAdapterPosition(view);
        int position = index % 2;
        // Example: positions 0 and 2 get right = columnSpacing, and positions 1 and 3 get left =
        // columnSpacing, so the gutter between an even item and the odd one after it is twice
        // columnSpacing.
        if (position == 0) {
            outRect.left = 0;
            outRect.right = rightSpacing;
        }

        if (position == 1) {
            outRect.left = columnSpacing;
            outRect.right = 0;
        }
        // Positions 0 and 1 keep their horizontal offsets but lose the top gap.
        if(index == 0 || index == 1){
            outRect.top = 0;
        }
    }
}

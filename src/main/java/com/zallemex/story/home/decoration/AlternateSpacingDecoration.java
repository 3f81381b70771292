/*
 * Gives every item a top gap and alternates the horizontal gap by the parity of its adapter
 * position, while position 0 gets no offset at all.
 */
package com.zallemex.story.home.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class AlternateSpacingDecoration extends RecyclerView.ItemDecoration {
    private int columnSpacing;
    private int rightSpacing;
    private int topSpacing;

    public AlternateSpacingDecoration(Context context) {
        topSpacing = DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_24));
        columnSpacing = DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_8));
        rightSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topSpacing;
        int index = parent.getChildAdapterPosition(view);
        // Odd positions take the gap on the right and even positions on the left. Position 1 gets
        // right = columnSpacing and position 2 gets left = columnSpacing, so two such neighbours
        // placed side by side are separated by twice columnSpacing.
        int position = index % 2;
        if (position == 1) {
            outRect.left = 0;
            outRect.right = rightSpacing;
        }
        if (position == 0) {
            outRect.left = columnSpacing;
            outRect.right = 0;
        }
        // Position 0 overrides both branches above and is laid out with no top, left or right
        // offset.
        if(index == 0){
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}

/*
 * Adds a fixed 8 dp margin at the two ends of a list and a negative right offset on the other
 * items, so each item overlaps the next.
 */
package com.zallemex.story.home.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.utils.DensityUtils;
import com.zallemex.story.R;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private int edgeSpacing, rightSpacing;

    public EdgeSpacingDecoration(Context context) {
        edgeSpacing = DensityUtils.dip2px(context, 8);
        // Negated, so every item except the last is pulled toward its neighbour by this many
        // pixels.
        rightSpacing = -DensityUtils.dip2px(context, context.getResources().getInteger(R.integer.integer_4));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        if (index == 0) {
            outRect.left = edgeSpacing;
        }
        outRect.right = rightSpacing;
        // Checked after the default right offset so that the last item's end margin replaces it; a
        // single-item list gets edgeSpacing on both sides.
        if (index == parent.getAdapter().getItemCount() - 1) {
            outRect.right = edgeSpacing;
        }
    }
}

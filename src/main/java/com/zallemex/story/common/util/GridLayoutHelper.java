/*
 * Lays out a RecyclerView grid so that header and footer items, view types -1001 and -1002, fill a
 * whole row while other items take one column each. The span lookup reads view types from the
 * adapter at layout time, and the spacing decoration, built once on first request and then reused,
 * uses the same two types to size gaps. The span count, two by default, goes to the base class and
 * is shared by both.
 */
package com.zallemex.story.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.common.widget.ListDividerDecoration;

/**
 * 网格布局帮助类，用于处理网格布局（默认两列）的头尾布局，
 * 头部（-1001）和底部（-1002）视图占满整行。
 * 边间距12dp，分隔间距(5, 7)dp
 */
public class GridLayoutHelper extends BaseGridHelper {

    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView recyclerView;

    public GridLayoutHelper(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, 2);
    }

    public GridLayoutHelper(Context context, RecyclerView recyclerView, int spanCount) {
        super(context, spanCount);
        this.recyclerView = recyclerView;
    }

    @Override
    public GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With no RecyclerView or adapter the lookup returns 0; adapters other than
                // RecyclerQuickAdapter get one span at every position, so headers and footers are
                // widened only for that adapter type.
                if (recyclerView == null || recyclerView.getAdapter() == null) return 0;

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (!(adapter instanceof RecyclerQuickAdapter)) return 1;

                RecyclerQuickAdapter recyclerQuickAdapter = (RecyclerQuickAdapter) adapter;

                int viewType = recyclerQuickAdapter.getItemViewType(position);
                if (viewType == -1001 || viewType == -1002) {
                    return getSpanCount();
                } else {
                    return 1;
                }
            }
        };
    }

    /**
     * 获取网格布局分隔线装饰器
     * 用于 {@link RecyclerView#addItemDecoration(RecyclerView.ItemDecoration)}上
     */
    public RecyclerView.ItemDecoration getItemDecoration() {
        if (itemDecoration == null) {
            itemDecoration = new GridSpacingDecoration(getContext(), getSpanCount());
        }
        return itemDecoration;
    }

    /**
     * 网格布局情况下的分隔线装饰
     */
    public static class GridSpacingDecoration extends ListDividerDecoration {

        /**
         * Pixel sizes converted in the constructor from 12, 5 and 7 dp: the outer edge, the gap on
         * each inner side of a column, and the extra gap above the first and below the last grid
         * items.
         */
        private final int spanCount;
        private final int edgeSpacing;
        private final int columnSpacing;
        private final int rowSpacing;

        public GridSpacingDecoration(Context context) {
            this(context, 2);
        }

        public GridSpacingDecoration(Context context, int spanCount) {
            super(0, -1);
            this.spanCount = spanCount;
            edgeSpacing = DensityUtils.dip2px(context, 12);
            columnSpacing = DensityUtils.dip2px(context, 5);
            rowSpacing = DensityUtils.dip2px(context, 7);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view with no adapter position (-1, as during removal) is measured as position 0.
            int position = (parent.getChildAdapterPosition(view) == -1 ? 0 : parent.getChildAdapterPosition(view)); // item position
            int lastPosition = parent.getAdapter().getItemCount() - 1;
            int viewType = parent.getAdapter().getItemViewType(position);
            // A header is recognised only at position 0 and a footer only at the last position.
            boolean hasHeader = parent.getAdapter().getItemViewType(0) == -1001;
            boolean hasFoot = parent.getAdapter().getItemViewType(lastPosition) == -1002;
            if (viewType == -1001 || viewType == -1002) {
                outRect.left = 0;
                outRect.right = 0;
                outRect.top = 0;
                outRect.bottom = 0;
                return;
            }

            // index among grid items, not counting the header
            int itemIndex = position;
            if (hasHeader) {
                itemIndex -= 1;
            }

            outRect.top = 0;
            outRect.bottom = 0;
            // With two columns, column 0 gets 12dp left and 5dp right and column 1 the reverse, so
            // neighbours sit 10dp apart and 12dp from the edges; middle columns of wider grids get
            // 5dp on both sides.
            int column = itemIndex % spanCount; // item column
            if (column == 0) {
                outRect.left = edgeSpacing;
                outRect.right = columnSpacing;
            } else if (column == spanCount - 1) {
                outRect.left = columnSpacing;
                outRect.right = edgeSpacing;
            } else {
                outRect.right = outRect.left = columnSpacing;
            }

            // The first spanCount grid items form the top row and get extra top spacing.
            if (itemIndex >= 0 && itemIndex < spanCount) {
                outRect.top += rowSpacing;
            }
            // Counts back spanCount grid items from the end, before any footer: with two columns,
            // a footer and lastPosition 8, positions 6 and 7 get bottom spacing.
            if (position >= lastPosition - (spanCount - 1 + (hasFoot ? 1 : 0)) && position <= lastPosition - (hasFoot ? 1 : 0)) {
                outRect.bottom += rowSpacing;
            }
        }
    }
}

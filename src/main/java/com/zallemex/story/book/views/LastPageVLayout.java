/*
 * End-of-book panel that lists recommended books in a three-column grid, with the same
 * RxBus-driven countdown as the horizontal panel. It registers once inflated, unregisters in
 * onBookEnd, and is started, reset or paused by the three tags. GridSpacingDecoration spaces the
 * cells so that every column keeps the same width and the gaps between columns equal the spacing.
 */
package com.zallemex.story.book.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;

public class LastPageVLayout extends BookEndLayout {
    public LastPageVLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    protected void initRecommend() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The spacing is an integer resource in dp converted to pixels, and edges are included, so
        // the outer border also gets the full spacing.
        recyclerView.addItemDecoration(new GridSpacingDecoration(3, DensityUtils.dip2px(getContext(),
                getContext().getResources().getInteger(R.integer.integer_16)), true));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object viewModel, int position) {
                final StoryListItemModel model = (StoryListItemModel) viewModel;
                if (itemClickListener != null) {
                    resetCountDown();
                    itemClickListener.onNextBookClick(model, false);
                    UMengEventUtils.onEvent("book_end_of_bottom_click", String.valueOf(position + 1));
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (bookShadowView != null) {
                    // The vertical counterpart of the shadow rule: the shadow shows only while
                    // scrolling down (dy > 0) and is hidden on any other callback.
                    bookShadowView.setVisibility(dy > 0 ? VISIBLE : GONE);
                }
            }
        });
    }


    @Override
    public void onBookEnd() {
        resetCountDown();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Subscribe(tags = {@Tag("tag.last.page.completed")
    })
    @Keep
    public void onCountDown(String message) {
        startCountDown();
    }

    @Subscribe(tags = {@Tag("tag.count.down.cancel")
    })
    @Keep
    public void onCancelCountDown(String message) {
        resetCountDown();
    }


    @Subscribe(tags = {@Tag("tag.count.down.pause")
    })
    @Keep
    public void onPauseCountDown(String message) {
        cancelCountDown();
    }

    /**
     * Splits each gap between neighbouring cells so that every cell in a row gives up the same
     * total width.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;


        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column is the position modulo spanCount: with 3 columns, position 4 is column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, spacing 48 and 3 columns give left/right of 48/16, 32/32 and 16/48
                // for columns 0, 1 and 2. Each cell gives up 64, and each pair of adjacent offsets
                // adds to 48. Integer division drops remainders when the spacing is not a multiple
                // of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, while every cell gets bottom spacing, so
                // each gap between rows is counted once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 48 gives 0/32, 16/16 and 32/0, so the outer borders stay
                // flush and the inner gaps are still 48.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // In this branch every row except the first gets top spacing instead.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}

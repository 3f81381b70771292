/*
 * End-of-book panel that lists recommended books in a horizontal row, with a countdown controlled
 * over RxBus. It registers once inflated and unregisters in onBookEnd. While registered, the
 * last-page-completed tag starts the countdown, the cancel tag resets it and the pause tag cancels
 * it. The adapter, recycler view, shadow view, click listener and countdown methods come from
 * BookEndLayout.
 */
package com.zallemex.story.book.views;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;

public class LastPageHLayout extends BookEndLayout {

    public LastPageHLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registers only if not already registered, so repeated calls leave a single registration.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    protected void initRecommend() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
        // A click resets the countdown before handing the book on with false; with no
        // itemClickListener nothing happens, not even the analytics event.
        adapter.setOnItemClickListener(new RecyclerQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object viewModel, int position) {
                final StoryListItemModel model = (StoryListItemModel) viewModel;
                if (itemClickListener != null) {
                    resetCountDown();
                    itemClickListener.onNextBookClick(model, false);
                    // The event value is one-based: the first item logs "1".
                    UMengEventUtils.onEvent("book_end_of_bottom_click", String.valueOf(position + 1));
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (bookShadowView != null) {
                    // The shadow shows only while scrolling forward (dx > 0); scrolling back, or a
                    // callback with dx 0, hides it.
                    bookShadowView.setVisibility(dx > 0 ? VISIBLE : GONE);
                }
            }
        });
    }


    @Override
    public void onBookEnd() {
        resetCountDown();
        // Unregistering here stops countdown events once the book ends; the guard makes a repeat
        // call harmless.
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

    @Override
    protected int getItemLayoutID() {
        return R.layout.mtd_cell_rec_book_h;
    }
}

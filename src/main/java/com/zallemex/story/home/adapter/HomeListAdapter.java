/*
 * Feeds the home page RecyclerView two kinds of section rows. HotListModel items get view type
 * 10003, the hot-story layout and a HotStorySectionHolder. Every other item gets 10002, the
 * recommended-book layout and a PictureBookSectionHolder. getViewType, getItemLayoutID and
 * createItemViewHolder must agree on these codes, and binding casts the item by holder class, so
 * the data list may hold only HotListModel and StoryGroupModel objects. Taps on a hot-story grid
 * cell reach the optional OnStoryClickListener.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.holder.HotStorySectionHolder;
import com.zallemex.story.home.holder.PictureBookSectionHolder;
import com.zallemex.story.home.model.HotListModel;
import com.zallemex.story.home.model.StoryGroupModel;
import com.zallemex.story.home.widget.SimpleGridView;

/**
 * 首页列表Adapter
 */

public class HomeListAdapter extends RecyclerQuickAdapter<Object, RecyclerQuickViewHolder> {

    /**
     * Read when a tap happens, not when the row is bound, so setListener works before or after
     * binding; while it is null, taps are ignored.
     */
    private OnStoryClickListener listener;


    public HomeListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View viewGroup, int type) {
        if (type == 10003) {
            return new HotStorySectionHolder(getContext(), viewGroup);
        } else {
            return new PictureBookSectionHolder(getContext(), viewGroup);
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder,
                                        int position, int type, boolean isAlone) {
        final Object object = getData().get(type);
        if (holder instanceof HotStorySectionHolder) {
            final HotStorySectionHolder hotHolder = (HotStorySectionHolder) holder;
            final HotListModel hotList = (HotListModel) object;
            hotHolder.bindHotStory(hotList);
            // A new grid listener is set on every bind, so a recycled holder drops the one from
            // its previous row.
            hotHolder.setGridItemClickListener(new SimpleGridView.OnItemClickListener() {
                @Override
                public void onItemClick(SimpleGridView gridView, View view, int position) {
                    if (listener != null) {
                        listener.onStoryClick(hotList.getList().get(position), position);
                    }
                }
            });
        } else if (holder instanceof PictureBookSectionHolder) {
            final PictureBookSectionHolder bookHolder = (PictureBookSectionHolder) holder;
            final StoryGroupModel group = (StoryGroupModel) object;
            bookHolder.bindSection(group);
        }
    }

    public void setListener(OnStoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        if (viewType == 10003) {
            return R.layout.mtd_recyclerview_story_book_hot_item;
        } else {
            return R.layout.mtd_recyclerview_story_book_recom_item;
        }
    }

    @Override
    protected int getViewType(int position) {
        // Anything that is not a HotListModel falls to 10002 and is then cast to StoryGroupModel
        // when bound.
        return getData().get(position) instanceof HotListModel ? 10003 : 10002;
    }

    /**
     * Callback for a tap on one story inside a hot-story section.
     */
    public interface OnStoryClickListener {
        void onStoryClick(StoryListItemModel model, int position);
    }
}

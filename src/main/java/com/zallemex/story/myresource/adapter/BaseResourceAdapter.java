/*
 * Binds story list items into a selectable RecyclerView list and gives each row either a play
 * action or an open-resource action. The base adapter asks getItemLayoutID and
 * createItemViewHolder for each view type. Every holder built here is a PlayingItemHolder, so
 * bindItem can cast to it before handing off to bindResourceItem, which subclasses override.
 * getViewType decides both the layout and which listener a row gets. Entering or leaving select
 * mode updates the selectable flag on the holders the adapter currently tracks, after the base
 * class's own handling.
 */
package com.zallemex.story.myresource.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.common.adapter.SelectableAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.ResourceViewHolder;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.holder.PlayingItemHolder;

public class BaseResourceAdapter extends SelectableAdapter<StoryListItemModel, RecyclerQuickViewHolder> {

    public BaseResourceAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    protected void bindItem(RecyclerQuickViewHolder holder, int id, int position, boolean isRecycled) {
        // The cast holds because createResourceViewHolder returns PlayingItemHolder instances,
        // including from subclasses that override it.
        bindResourceItem((PlayingItemHolder) holder, id, position, isRecycled);
    }

    /**
     * Reads the row model from the shared data list, binds it, then attaches one listener chosen
     * by view type: 101 gets a play listener, 100 gets a menu listener, and any other type gets
     * neither. Both lambdas capture the item rather than the position, so a later click acts on
     * the model bound here.
     */
    protected void bindResourceItem(final PlayingItemHolder itemHolder, int id, final int position, boolean isRecycled) {
        final StoryListItemModel item = getData().get(position);
        itemHolder.bind(item, position);
        if (getViewType(position) == 101) {
            itemHolder.setPlayListener((v) -> playResource(item, v));
        } else if (getViewType(position) == 100) {
            itemHolder.setMenuClickListener((v) -> addToDownloadQueue(item, v));
        }
    }

    /**
     * Starts playback of the tapped item and passes the whole data list along with it.
     */
    private void playResource(StoryListItemModel playingItem, View v) {
        ListenPlayUtils.playStoryWithVipCheck(getContext(), playingItem, getData());
    }

    /**
     * Despite the method name, this opens the resource through the navigator with a VIP check,
     * passing the full data list alongside the item.
     */
    private void addToDownloadQueue(StoryListItemModel item, View v) {
        StoryNavigator.getInstance().openResourceWithVipCheck(getContext(), item, getData());
    }

    @Override
    protected int getItemLayoutID(int type) {
        return ResourceViewHolder.getLayoutRes(type);
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View v, int viewType) {
        return createResourceViewHolder(v, viewType);
    }

    protected PlayingItemHolder createResourceViewHolder(View v, int viewType) {
        return new PlayingItemHolder(getContext(), v);
    }

    protected @Override
    int getViewType(int position) {
        StoryListItemModel item = getData().get(position);
        // The type is derived from the item's model by ResourceViewHolder, with 1021 and 101
        // passed as arguments.
        return ResourceViewHolder.resolvePlayType(item, 1021, 101);
    }

    @Override
    public void enterSelectMode(boolean enableBatchDelete) {
        super.enterSelectMode(enableBatchDelete);
        // Walks the holders the adapter currently tracks and skips nulls and any holder that is
        // not a PlayingItemHolder.
        for (int i = 0; i < getRecyclerViewHolders().size(); i++) {
            RecyclerQuickViewHolder holder = getRecyclerViewHolders().get(i);
            if (holder != null && holder instanceof PlayingItemHolder) {
                ((PlayingItemHolder) holder).setSelectable(false);
            }
        }
    }

    @Override
    public void exitSelectMode(boolean saveSelectedMode) {
        super.exitSelectMode(saveSelectedMode);
        for (int i = 0; i < getRecyclerViewHolders().size(); i++) {
            RecyclerQuickViewHolder holder = getRecyclerViewHolders().get(i);
            if (holder != null && holder instanceof PlayingItemHolder) {
                ((PlayingItemHolder) holder).setSelectable(true);
            }
        }
    }
}

/*
 * Variant of the resource adapter whose row actions call playStoryWithExpireCheck and
 * openResourceDetail instead of the VIP-check calls. Layout, holder creation, view types and
 * select mode are inherited unchanged.
 */
package com.zallemex.story.myresource.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.holder.PlayingItemHolder;

public class ResourceAdapter extends BaseResourceAdapter {

    public ResourceAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    /**
     * Repeats the parent's binding so the listeners reach this class's private playResource and
     * addToDownloadQueue. Private methods are not overridden in Java, so without this override the
     * parent's versions would run.
     */
    @Override
    protected void bindResourceItem(final PlayingItemHolder itemHolder, int id, final int position, boolean isRecycled) {
        final StoryListItemModel item = getData().get(position);
        itemHolder.bind(item, position);
        if (getViewType(position) == 101) {
            itemHolder.setPlayListener((v) -> playResource(item, v));
        } else if (getViewType(position) == 100) {
            itemHolder.setMenuClickListener((v)-> addToDownloadQueue(item, v));
        }
    }

    private void playResource(StoryListItemModel playingItem, View v) {
        ListenPlayUtils.playStoryWithExpireCheck(getContext(), playingItem, getData());
    }

    private void addToDownloadQueue(StoryListItemModel item, View v) {
        // Opens the item's detail through the navigator and passes the full data list alongside
        // it.
        StoryNavigator.getInstance().openResourceDetail(getContext(), item, getData());
    }
}

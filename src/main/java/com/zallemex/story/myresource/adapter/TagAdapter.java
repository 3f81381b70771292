/*
 * Shows FavoriteResource rows in a selectable list with a single view type and one fixed layout,
 * binding each row through an AlbumItemHolder. bindItem casts the holder to AlbumItemHolder, and
 * bindTagItem casts each data entry to FavoriteResource. The data list therefore has to hold only
 * FavoriteResource objects, or binding throws ClassCastException.
 */
package com.zallemex.story.myresource.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.SelectableAdapter;
import com.zallemex.story.myresource.holder.AlbumItemHolder;
import com.zallemex.story.myresource.model.FavoriteResource;

public class TagAdapter extends SelectableAdapter {

    public TagAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    protected void bindItem(RecyclerQuickViewHolder holder, int id, int position, boolean isRecycled) {
        bindTagItem((AlbumItemHolder) holder, id, position, isRecycled);
    }

    protected void bindTagItem(AlbumItemHolder itemHolder, int id, int position, boolean isRecycled) {
        itemHolder.bind((FavoriteResource) getData().get(position), position);
    }

    @Override
    protected int getItemLayoutID(int type) {
        return R.layout.mtd_recyclerview_special_with_tag_list_item;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View v, int viewType) {
        return createTagViewHolder(v, viewType);
    }

    /**
     * Subclasses can override this hook to supply a different AlbumItemHolder; bindItem's cast
     * requires that type.
     */
    protected AlbumItemHolder createTagViewHolder(View v, int viewType) {
        return new AlbumItemHolder(getContext(), v);
    }

    protected @Override
    int getViewType(int position) {
        // Every row reports type 0, so getItemLayoutID and createTagViewHolder see the same type
        // for all positions.
        return 0;
    }
}

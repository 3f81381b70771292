/*
 * Supplies a single row type to a RecyclerView: each row is inflated from the album list item
 * layout and bound by an AlbumHolder. The quick-adapter base calls createItemViewHolder and
 * onBindItemViewHolder, which forward to the protected typed hooks newItemHolder and bindItem.
 * Items come from getData() and must be SeriesItem objects, because bindItem casts them without
 * checking.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.holder.AlbumHolder;
import com.zallemex.story.home.model.SeriesItem;

public class AlbumListAdapter extends RecyclerQuickAdapter {
    public AlbumListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getViewType(int pos) {
        return 0;
    }

    @Override
    protected int getItemLayoutID(int pos) {
        return R.layout.mtd_recyclerview_album_list_item;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return newItemHolder(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int pos, int position, boolean immediate) {
        bindItem((AlbumHolder) holder, pos, position, immediate);
    }

    protected AlbumHolder newItemHolder(View itemView, int viewType) {
        return new AlbumHolder(getContext(), itemView);
    }

    protected void bindItem(AlbumHolder holder, int pos, int position, boolean immediate) {
        // Looks the item up by position rather than pos and passes that same position on to the
        // holder.
        SeriesItem albumItem = (SeriesItem) getData().get(position);
        holder.bindAlbum(albumItem, position);
    }
}

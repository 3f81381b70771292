/*
 * Supplies a single row type to a RecyclerView: each row is inflated from the home header cartoon
 * layout and bound by a CartoonViewHolder. The quick-adapter base calls createItemViewHolder and
 * onBindItemViewHolder, which forward to the protected typed hooks newItemHolder and bindItem.
 * Items come from getData() and must be TagItem objects, because bindItem casts them without
 * checking.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.holder.CartoonViewHolder;
import com.zallemex.story.home.model.TagItem;

public class CartoonListAdapter extends RecyclerQuickAdapter {
    public CartoonListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getViewType(int pos) {
        return 0;
    }

    @Override
    protected int getItemLayoutID(int pos) {
        return R.layout.mtd_cell_home_header_cartoon;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return newItemHolder(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int pos, int position, boolean immediate) {
        bindItem((CartoonViewHolder) holder, pos, position, immediate);
    }

    protected CartoonViewHolder newItemHolder(View itemView, int viewType) {
        return new CartoonViewHolder(getContext(), itemView);
    }

    protected void bindItem(CartoonViewHolder holder, int pos, int position, boolean immediate) {
        // Looks the item up by pos rather than position; the holder receives only the item, not
        // its index.
        TagItem tagItem = (TagItem) getData().get(pos);
        holder.bindData(tagItem);
    }
}

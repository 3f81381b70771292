/*
 * Backs a grid of picture books with the classic BaseAdapter pattern. getView inflates
 * mtd_grid_item_hot_story_book only when no recycled view is offered, keeps a ViewHolder in the
 * view's tag, and rebinds it to the StoryListItemModel at that position. Every count and lookup
 * reads the adapter's own list, which setItems fills.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 绘本Grid布局的Adapter
 */

public class StoryBookGridAdapter extends BaseAdapter {

    Context context;
    List<StoryListItemModel> items = new ArrayList<>();

    public StoryBookGridAdapter(Context context) {
        this.context = context;
    }

    public List<StoryListItemModel> getItems() {
        return items;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen. Null or an empty list leaves the grid empty, and the adapter notifies in every
     * case.
     */
    public void setItems(List<StoryListItemModel> items) {
        this.items.clear();
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getStoryAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across setItems calls.
        return position;
    }

    public StoryListItemModel getStoryAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its ViewHolder, so the findViewById lookups run once per
        // inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mtd_grid_item_hot_story_book, parent, false);
            holder = new ViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(getStoryAt(position));
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView title;
        View lockIcon;
        private Context context;

        ViewHolder(Context context, View root) {
            this.context = context;
            cover = (ImageView) root.findViewById(R.id.iv_resource_icon);
            title = (TextView) root.findViewById(R.id.tv_resource_title);
            lockIcon = root.findViewById(R.id.iv_resource_lock);
        }

        void bind(StoryListItemModel model) {
            // Loads the cover as a centre-cropped bitmap with no animation, showing the
            // placeholder drawable until the image arrives.
            ImageProvide.with(context).load(model.getImageUrl()).placeholder(R.drawable.mtd_patch_imageview_placeholder).asBitmap().centerCrop().animate(false).into(cover);
            title.setText(model.getName());
            // Visible when isFree() returns true. Otherwise it is GONE, so it takes no space.
            lockIcon.setVisibility(model.isFree() ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Shows a list of StoryListItemModel entries in an AdapterView, each with an icon, a title, a
 * listen count and a lock mark. setItems copies the caller's list into the adapter's own list and
 * asks for a redraw. getView reuses a recycled row when one is given, keeping a ResourceViewHolder
 * in the row's tag so views are found only once per row, then binds the item at that position.
 */
package com.zallemex.story.forums.adapter;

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
 * resource grid adapter
 */

public class ResourceGridAdapter extends BaseAdapter {


    private Context context;
    private List<StoryListItemModel> items;

    /**
     * Used when the one-argument constructor is called; the two-argument one replaces it with the
     * caller's layout, which must contain the four ids the holder looks up.
     */
    private int layoutId = R.layout.mtd_recyclerview_learning_grid_item;

    public ResourceGridAdapter(int layoutId, Context context) {
        this.layoutId = layoutId;
        this.context = context;
        items = new ArrayList<>();
    }


    public ResourceGridAdapter(Context context) {
        this(R.layout.mtd_recyclerview_learning_grid_item, context);
    }


    /**
     * The adapter keeps its own list, so later changes to the caller's list do not show until
     * setItems is called again; null or an empty list leaves the grid with no items.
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

    /**
     * Reads the adapter's list directly, so an index outside 0 to getCount() - 1 throws from the
     * list.
     */
    public StoryListItemModel getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids are not stable across setItems calls.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ResourceViewHolder holder = null;

        // A fresh row is inflated with attachToRoot false and gets its holder stored in its tag; a
        // recycled row brings its holder back through the same tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ResourceViewHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ResourceViewHolder) convertView.getTag();
        }
        holder.bind(getItemAt(position));

        return convertView;
    }

    /**
     * view holder for resources
     */
    static class ResourceViewHolder {

        View lockView;
        ImageView iconView;
        TextView listenNumView;
        TextView titleView;

        Context context;

        /**
         * Looks up the four views once when the row is inflated, so binding a recycled row does no
         * view lookups.
         */
        ResourceViewHolder(Context context, View rootView) {
            this.context = context;
            lockView = rootView.findViewById(R.id.iv_resource_lock);
            iconView = (ImageView) rootView.findViewById(R.id.iv_resource_icon);
            listenNumView = (TextView) rootView.findViewById(R.id.tv_resource_listen_num);
            titleView = (TextView) rootView.findViewById(R.id.tv_resource_title);
        }

        void bind(StoryListItemModel item) {
            // The icon is loaded as a bitmap with a placeholder shown until it arrives.
            ImageProvide.with(context).load(item.getImageUrl()).asBitmap().placeholder(R.drawable.mtd_patch_imageview_placeholder).into(iconView);
            titleView.setText(item.getName());
            listenNumView.setText(item.getFormattedWatchNum());
            // The lock view is visible when isFree() returns true and GONE, taking no space, when
            // it returns false.
            lockView.setVisibility(item.isFree() ? View.VISIBLE : View.GONE);
        }
    }
}

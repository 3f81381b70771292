/*
 * Supplies category tiles to a grid-style AdapterView from its own list of CategoryItem. getView
 * inflates the tile layout only when no recycled view is passed and stores a holder in the view's
 * tag. On later calls it reuses that holder to rebind the item at the requested position. setItems
 * replaces the whole list and notifies the view.
 */
package com.zallemex.story.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.home.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {
    private Context context;

    /**
     * Owned list, never replaced; setItems copies into it, so later changes to the caller's list
     * are not seen until setItems runs again.
     */
    private List<CategoryItem> items;

    public HomeGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * A position outside 0..getCount()-1 throws IndexOutOfBoundsException, as ArrayList.get does.
     */
    public CategoryItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .mtd_recyclerview_header_home_list_gridview_item, parent, false);

            holder = new GridItemHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            // Recycled views carry the holder set at inflation, so the cast holds while only this
            // adapter creates these views.
            holder = (GridItemHolder) convertView.getTag();
        }

        holder.bind(getItemAt(position));

        return convertView;
    }

    public void setItems(List<CategoryItem> items) {
        this.items.clear();
        // Null or empty input clears the grid, and the notify is still needed so the view drops
        // the old tiles.
        if (items == null || items.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    class GridItemHolder {
        private Context context;

        private ImageView iconView;
        private TextView titleView;
        private View redDotView;

        public GridItemHolder(Context context, View view) {
            this.context = context;
            iconView = (ImageView) view.findViewById(R.id.iv_home_list_header_gridview_item);
            titleView = (TextView) view.findViewById(R.id.tv_home_list_header_gridview_item);

            redDotView = view.findViewById(R.id.v_unread_red_dot);
            // The unread dot is hidden once when the holder is built, and bind never shows it.
            redDotView.setVisibility(View.GONE);
        }

        public void bind(final CategoryItem item) {
            // The grey placeholder shows until the bitmap from item.getPic() arrives.
            ImageProvide.with(context).load(item.getPic()).asBitmap()
                    .placeholder(R.drawable.mtd_drawable_small_imageview_placeholder_gray)
                    .into(iconView);
            titleView.setText(item.getName());
        }
    }
}

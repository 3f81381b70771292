/*
 * ListView-style grid adapter that shows story resources as a cover and a title. Each cell is
 * either an audio cell or a book cell, chosen once by the viewType given at construction. setItems
 * replaces the backing list and notifies observers. getView inflates a cell only when no recycled
 * view is offered, keeps a ResourceGridHolder in the view's tag, and rebinds that holder every
 * time. The holder loads the cover as a GIF when the item has a GIF URL and as a still bitmap
 * otherwise.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * 资源Grid适配器
 */
public class ResourceGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Fixed for the adapter's lifetime: 1 selects the audio cell layout and 0 selects the book
     * cell layout.
     */
    private int viewType;

    /**
     * Owned by the adapter and refilled by copying in setItems, so later changes to the caller's
     * list do not reach it.
     */
    private List<StoryListItemModel> items = new ArrayList<>();


    public ResourceGridAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    /**
     * A null or empty argument leaves the grid empty. For example, setItems(null) after five items
     * drops the count to 0 and still calls notifyDataSetChanged.
     */
    public void setItems(List<StoryListItemModel> find){
        items.clear();
        if(find != null && find.size() != 0){
            items.addAll(find);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public StoryListItemModel getEntry(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResourceGridHolder holder = null;
        if (convertView == null) {
            if (viewType == 1) {//AUDIO
                convertView = LayoutInflater.from(context).inflate(R.layout.mtd_grid_item_home_audio, parent, false);
            } else if (viewType == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mtd_grid_item_home_book, parent, false);
            }
            // With a viewType other than 0 or 1 nothing is inflated, and getView returns null.
            if (convertView == null) {
                return null;
            }
            holder = new ResourceGridHolder(context, convertView);
            convertView.setTag(holder);

        } else {
            // A recycled view already carries its holder in the tag, so the findViewById lookups
            // run only once for each inflated cell.
            holder = (ResourceGridHolder) convertView.getTag();
        }
        holder.bind(getEntry(position));
        return convertView;

    }

    class ResourceGridHolder {
        Context context;
        ImageView icon;
        TextView title;
        View lockIcon;//付费标示
        ImageView boutiqueIcon;

        ResourceGridHolder(Context context, View convertView) {
            this.context = context;
            icon = convertView.findViewById(R.id.iv_resource_icon);
            title = convertView.findViewById(R.id.tv_resource_title);
            lockIcon = convertView.findViewById(R.id.iv_resource_lock);
            boutiqueIcon = convertView.findViewById(R.id.iv_boutique_icon);
        }

        void bind(StoryListItemModel data) {

            // An empty or null GIF URL means a static cover, so the image URL is loaded as a
            // bitmap. Otherwise the GIF URL is loaded as a GIF with isOnlyCacheSource set.
            if (TextUtils.isEmpty(data.getGifUrl())) {//不是Gif
                ImageProvide.with(context).load(data.getImageUrl())//资源加载地址
                        .placeholder(R.drawable.mtd_patch_imageview_placeholder)    //资源加载占位图
                        .asBitmap()
                        .centerCrop()
                        .animate(false)
                        .into(icon);
            } else {
                ImageProvide.with(context).load(data.getGifUrl())
                        .isOnlyCacheSource(true)
                        .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                        .asGif()
                        .centerCrop()
                        .animate(false)
                        .into(icon);
            }

            // The title view may be absent from the layout, so it is null-checked before use.
            if (title != null) {
                title.setText(data.getName());
            }

            // The lock view is shown when isFree returns true and is removed from layout
            // otherwise.
            lockIcon.setVisibility(data.isFree() ? View.VISIBLE : View.GONE);
        }

    }

}

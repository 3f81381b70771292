/*
 * Adapter for the scene category strip in the home header, showing at most the first three
 * CategoryItem entries as image cells. setItems copies and truncates the input. getView reuses a
 * tagged SceneSortHolder, which loads each item's picture with a default placeholder.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.home.model.CategoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 场景分类适配器，最多展示前3项
 */

public class SceneSortAdapter extends BaseAdapter {

    private Context context;
    /**
     * Never holds more than three entries, since setItems is the only place that fills it.
     */
    private List<CategoryItem> items = new ArrayList<>();

    public SceneSortAdapter(Context context) {
        this.context = context;
    }

    /**
     * A list of five items keeps elements 0 to 2, a list of two keeps both, and null or empty
     * clears the strip. addAll copies the elements out of the subList view, so the caller's list
     * is not kept.
     */
    public void setItems(List<CategoryItem> items){
        this.items.clear();
        if(items != null && items.size() != 0){
            if(items.size() >3){
                this.items.addAll(items.subList(0,3));
            }else{
                this.items.addAll(items);
            }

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


    public CategoryItem getEntry(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On first use the cell is inflated and its holder stored in the tag; a recycled view
        // hands back that holder, so only bind runs again.
        SceneSortHolder hold = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mtd_cell_home_header_scene_sort,parent,false);
            hold = new SceneSortHolder(context,convertView);
            convertView.setTag(hold);
        }else{
            hold = (SceneSortHolder) convertView.getTag();
        }

        hold.bind(getEntry(position));

        return convertView;
    }

    /**
     * Declared static, so it keeps no reference to the adapter, only the context passed in.
     */
    private static class SceneSortHolder{
        Context context;
        ImageView icon;

        SceneSortHolder(Context context, View convertView){
            this.context = context;
            icon = convertView.findViewById(R.id.iv_scene_sort);
        }

        void bind(CategoryItem data) {
            // Loading is skipped when the layout has no scene image view.
            if (icon != null) {
                ImageProvide.with(context).load(data.getPic()).placeholder(R.mipmap.mtd_png_scene_sort_default)//资源加载占位图
                        .asBitmap().into(icon);
            }
        }
    }
}

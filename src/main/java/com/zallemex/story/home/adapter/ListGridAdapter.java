/*
 * Grid adapter for the home list menu: each cell is a MenuItemHolder bound to a CategoryItem, and
 * the adapter remembers the holder whose item has type 24 so callers can reach it through
 * getSelectedHolder.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.home.holder.MenuItemHolder;
import com.zallemex.story.home.model.CategoryItem;

/**
 * 首页列表GridView适配器
 */
public class ListGridAdapter extends GridViewLayout.GridAdapter {
    /**
     * Holds the most recently bound holder whose item has type 24. It is null until such an item
     * is bound and is not cleared when later items have other types.
     */
    private MenuItemHolder selectedHolder;

    public ListGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected GridViewLayout.GridItemHolder createViewHolder(View convertView) {
        return createHolder(convertView);
    }

    @Override
    protected void bindItem(GridViewLayout.GridItemHolder conHolder, int pos) {
        bindGridItem((MenuItemHolder) conHolder, pos);
    }

    /**
     * createHolder and bindGridItem are protected, so a subclass can replace the holder or the
     * binding while the base-class hooks keep delegating to them.
     */
    protected MenuItemHolder createHolder(View convertView) {
        return new MenuItemHolder(getContext(), convertView);
    }

    protected void bindGridItem(MenuItemHolder holder, int position) {
        CategoryItem item = (CategoryItem) getData().get(position);
        holder.bind(item);
        if (item.getType() == 24) {
            selectedHolder = holder;
        }

    }

    public MenuItemHolder getSelectedHolder() {
        return selectedHolder;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_recyclerview_header_home_list_gridview_item;
    }
}

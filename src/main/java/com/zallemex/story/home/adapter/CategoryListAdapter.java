/*
 * Lists filter groups in a RecyclerView. Each row's holder shows one group and hosts a
 * GridViewLayout of category labels, filled by CategoryLabelAdapter. When a label is tapped, the
 * listener installed in bindItem turns the grid index back into a Category. It then reports the
 * group, the row pos, the category and its index to the CategoryClickListener registered through
 * setClickListener. That field is read at click time, so a listener set after binding still
 * receives clicks.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.home.holder.CategoryListViewHolder;
import com.zallemex.story.home.holder.CategoryListViewHolder.CategoryGridItemViewHolder;
import com.zallemex.story.home.model.Category;
import com.zallemex.story.home.model.FilterGroup;

public class CategoryListAdapter extends RecyclerQuickAdapter {

    /**
     * Null until setClickListener is called; while it is null, label clicks are ignored.
     */
    private CategoryClickListener clickListener;

    public CategoryListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getViewType(int pos) {
        return 0;
    }

    @Override
    protected int getItemLayoutID(int pos) {
        return R.layout.mtd_recyclerview_category_list_item;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return newItemHolder(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int pos, int position, boolean immediate) {
        bindItem((CategoryListViewHolder) holder, pos, position, immediate);
    }

    protected CategoryListViewHolder newItemHolder(View itemView, int viewType) {
        return new CategoryListViewHolder(getContext(), itemView);
    }

    /**
     * Each bind sets a fresh grid listener that captures this row's group and pos, so a recycled
     * holder reports the group it currently shows.
     */
    protected void bindItem(CategoryListViewHolder holder, final int pos, int position, boolean immediate) {
        final FilterGroup group = (FilterGroup) getData().get(position);
        holder.bindSection(group);
        holder.getGridLayout().setOnItemClickListener(new GridViewLayout.OnItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, View view, int index) {
                // The three guards return quietly unless the parent is a GridViewLayout, its
                // adapter is a CategoryLabelAdapter, and a listener is registered.
                if (!(parent instanceof GridViewLayout)) {
                    return;
                }

                GridViewLayout gridView = (GridViewLayout) parent;
                if (!(gridView.getAdapter() instanceof CategoryLabelAdapter)) {
                    return;
                }

                if (clickListener == null) {
                    return;
                }
                CategoryLabelAdapter adapter = (CategoryLabelAdapter) gridView.getAdapter();
                // index refers to the label adapter's data, which must hold Category objects for
                // this cast to succeed.
                Category categoryItem = (Category) adapter.getData().get(index);
                clickListener.onCategoryClick(group, pos, categoryItem, index);
            }
        });
    }

    public void setClickListener(CategoryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Grid adapter for the category labels: each cell is inflated from the grid label layout and
     * bound by a CategoryGridItemViewHolder, and its data must hold Category items.
     */
    public static class CategoryLabelAdapter extends GridViewLayout.GridAdapter {

        public CategoryLabelAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.mtd_view_category_list_item_grid_label;
        }

        @Override
        protected GridViewLayout.GridItemHolder createViewHolder(View convertView) {
            return newLabelHolder(convertView);
        }

        @Override
        protected void bindItem(GridViewLayout.GridItemHolder holder, int position) {
            bindLabel((CategoryGridItemViewHolder) holder, position);
        }

        protected CategoryGridItemViewHolder newLabelHolder(View convertView) {
            return new CategoryGridItemViewHolder(getContext(), convertView);
        }

        protected void bindLabel(CategoryGridItemViewHolder holder, int position) {
            Category item = (Category) getData().get(position);
            holder.bindLabel(item);
        }
    }

    /**
     * Receives the tapped group, that group's row pos, the tapped Category and its index within
     * the group's grid.
     */
    public interface CategoryClickListener {
        void onCategoryClick(FilterGroup categoryList, int groupPosition, Category category, int categoryPosition);
    }
}

/*
 * Shows a list of categories in a SimpleGridView whose column count is fixed at construction.
 * initView is left empty; the grid and its adapter are set up in the constructor after columns is
 * stored, because the adapter is built with that count. bindData hands the categories to the
 * adapter, and setItemClickListener forwards the listener to the grid.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.adapter.EssentialCategoryAdapter;
import com.zallemex.story.home.model.CategoryList;
import com.zallemex.story.home.widget.SimpleGridView;

public class EssentialCategoryViewHolder extends RecyclerQuickViewHolder {
    private EssentialCategoryAdapter gridAdapter;
    private SimpleGridView gridView;
    private int columns;

    public EssentialCategoryViewHolder(Context context, View view, int columnNum) {
        super(context, view);
        this.columns = columnNum;
        initGrid();
    }

    private void initGrid() {
        gridView = (SimpleGridView) findViewById(R.id.gv_essential_category);
        gridAdapter = new EssentialCategoryAdapter(columns, getContext());
        gridView.setAdapter(gridAdapter);
    }

    @Override
    protected void initView() {
    }

    public void bindData(CategoryList categoryList) {
        gridAdapter.setCategories(categoryList.getCategories());
    }

    public void setItemClickListener(SimpleGridView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }
}

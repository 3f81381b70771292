/*
 * Lays out one cell per adapter item in a GridLayout that neither scrolls nor recycles, optionally
 * capped at numRows rows. setAdapter links the adapter back to the grid; from then on setNumRows,
 * replaceAll and notifyDataSetChanged each call fillCells, which removes every cell and inflates,
 * binds and wires click listeners for each item again. Each cell has weight 1 and zero width, so
 * the columns share the width equally.
 */
package com.m4399.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.m4399.support.quick.RecyclerQuickViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 不滚动的网格：按适配器的数据逐个生成格子，列数取自android:columnCount，各列等宽。
 * The app's common.widget.GridViewLayout is this grid under the app's adapter names.
 */
public class GridViewLayout extends GridLayout {

    private GridViewLayoutAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private int numRows;

    public GridViewLayout(Context context) {
        super(context);
    }

    public GridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(GridViewLayoutAdapter adapter) {
        this.adapter = adapter;
        // The back-reference lets the adapter's notifyDataSetChanged rebuild this grid; if the
        // adapter is later given to another grid, it refreshes only that one.
        adapter.gridView = this;
        fillCells();
    }

    public GridViewLayoutAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows at most this many rows of cells; 0 shows every item.
     */
    public void setNumRows(int numRows) {
        this.numRows = numRows;
        fillCells();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    private void fillCells() {
        // Each call discards all cells and builds them again, so cell views and holders are never
        // reused and listeners are replaced.
        removeAllViews();
        if (adapter == null) return;
        int count = adapter.getData().size();
        // With 10 items, 3 columns and numRows 2, count becomes min(10, 6) = 6; without a column
        // count the limit is not applied.
        if (numRows > 0 && getColumnCount() > 0) {
            count = Math.min(count, numRows * getColumnCount());
        }
        for (int i = 0; i < count; i++) {
            // Inflated with no parent, so the layout root's own layout params are dropped; the
            // grid params built below take their place.
            View cell = View.inflate(getContext(), adapter.getItemLayoutID(), null);
            adapter.onBindView(adapter.onCreateView(cell), i);
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(GridViewLayout.this, v, position);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Without a listener the long click returns false and is not consumed.
                    return onItemLongClickListener != null
                            && onItemLongClickListener.onItemLongClick(GridViewLayout.this, v, position);
                }
            });
            // Weight 1 on the column spec and width 0 make every column take an equal share of the
            // grid's width.
            LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
            params.width = 0;
            addView(cell, params);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewGroup parent, View view, int position);
    }

    /**
     * 网格的数据和格子
     */
    public static abstract class GridViewLayoutAdapter<T> {

        private Context context;
        private List<T> data = new ArrayList<>();
        private GridViewLayout gridView;

        public GridViewLayoutAdapter(Context context) {
            this.context = context;
        }

        protected Context getContext() {
            return context;
        }

        public List<T> getData() {
            return data;
        }

        public void replaceAll(List<T> list) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * 重新生成所有格子
         */
        public void notifyDataSetChanged() {
            // Does nothing until setAdapter has linked a grid.
            if (gridView != null) {
                gridView.fillCells();
            }
        }

        protected abstract int getItemLayoutID();

        protected abstract GridViewLayoutViewHolder onCreateView(View convertView);

        protected abstract void onBindView(GridViewLayoutViewHolder holder, int position);
    }

    /**
     * 格子的Holder，提供RecyclerQuickViewHolder的查找和设置方法
     */
    public static abstract class GridViewLayoutViewHolder extends RecyclerQuickViewHolder {

        public GridViewLayoutViewHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }
}

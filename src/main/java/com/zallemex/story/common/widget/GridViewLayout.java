package com.zallemex.story.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.m4399.support.quick.RecyclerQuickViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that does not scroll: one cell per adapter item, the column count from
 * android:columnCount, columns of equal width. Used inside list rows and headers.
 */
public class GridViewLayout extends GridLayout {

    private GridAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private int numRows;

    public GridViewLayout(Context context) {
        super(context);
    }

    public GridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(GridAdapter adapter) {
        this.adapter = adapter;
        adapter.gridView = this;
        fillCells();
    }

    public GridAdapter getAdapter() {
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
        removeAllViews();
        if (adapter == null) return;
        int count = adapter.getData().size();
        if (numRows > 0 && getColumnCount() > 0) {
            count = Math.min(count, numRows * getColumnCount());
        }
        for (int i = 0; i < count; i++) {
            View cell = View.inflate(getContext(), adapter.getLayoutId(), null);
            adapter.bindItem(adapter.createViewHolder(cell), i);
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
                    return onItemLongClickListener != null
                            && onItemLongClickListener.onItemLongClick(GridViewLayout.this, v, position);
                }
            });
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
     * The grid's items and cells; each change of the items rebuilds every cell.
     */
    public static abstract class GridAdapter<H extends GridItemHolder> {
        private final Context context;
        private final List<Object> data = new ArrayList<>();
        private GridViewLayout gridView;

        public GridAdapter(Context context) {
            this.context = context;
        }

        protected Context getContext() {
            return context;
        }

        public List<Object> getData() {
            return data;
        }

        public void setItems(List<?> items) {
            data.clear();
            if (items != null) {
                data.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void notifyDataSetChanged() {
            if (gridView != null) {
                gridView.fillCells();
            }
        }

        protected abstract int getLayoutId();

        protected abstract H createViewHolder(View convertView);

        protected abstract void bindItem(H holder, int position);
    }

    /**
     * A cell's holder, with the view lookups and setters of RecyclerQuickViewHolder.
     */
    public static abstract class GridItemHolder extends RecyclerQuickViewHolder {

        public GridItemHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }
}

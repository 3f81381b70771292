package com.zallemex.story.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * A grid that does not scroll: one cell per adapter item, the column count from
 * android:columnCount, columns of equal width. Used inside list rows and headers. The grid is the
 * support library's; this class gives it the adapter and holder names the app's callers use.
 */
public class GridViewLayout extends com.m4399.support.widget.GridViewLayout {

    public GridViewLayout(Context context) {
        super(context);
    }

    public GridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public GridAdapter getAdapter() {
        return (GridAdapter) super.getAdapter();
    }

    /**
     * The grid's items and cells; each change of the items rebuilds every cell.
     */
    public static abstract class GridAdapter<H extends GridItemHolder> extends GridViewLayoutAdapter<Object> {

        public GridAdapter(Context context) {
            super(context);
        }

        @SuppressWarnings("unchecked")
        public void setItems(List<?> items) {
            replaceAll((List<Object>) items);
        }

        @Override
        protected int getItemLayoutID() {
            return getLayoutId();
        }

        @Override
        protected GridViewLayoutViewHolder onCreateView(View convertView) {
            return createViewHolder(convertView);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onBindView(GridViewLayoutViewHolder holder, int position) {
            bindItem((H) holder, position);
        }

        protected abstract int getLayoutId();

        protected abstract H createViewHolder(View convertView);

        protected abstract void bindItem(H holder, int position);
    }

    /**
     * A cell's holder, with the view lookups and setters of RecyclerQuickViewHolder.
     */
    public static abstract class GridItemHolder extends GridViewLayoutViewHolder {

        public GridItemHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }
}

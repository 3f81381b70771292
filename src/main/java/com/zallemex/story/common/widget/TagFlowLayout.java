/*
 * Shows one child view per adapter item, and the child at index i always stands for item i.
 * Selection lives in the adapter. A tap on a selectable item builds a new selection set and hands
 * it back to the adapter. The adapter then reports the change through onSelectionChanged, which
 * copies the set onto every child's selected state.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;

/**
 * A flow of tags built from a {@link SelectionAdapter}: one view per item, shown as selected while
 * its index is in the adapter's selection. A tap goes to the {@link OnTagClickListener}; for an item
 * the adapter calls selectable, the tap also toggles its selection.
 */
public class TagFlowLayout extends FlowLayout2 implements SelectionAdapter.SelectionListener {
    private SelectionAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(SelectionAdapter adapter) {
        this.adapter = adapter;
        // Registers this layout with the adapter, so selection changes made elsewhere also reach
        // onSelectionChanged.
        adapter.setListener(this);
        rebuild();
    }

    public SelectionAdapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    @Override
    public void onSelectionChanged() {
        HashSet<Integer> selected = adapter.getSelected();
        for (int i = 0; i < getChildCount(); i++) {
            // Child index i is matched to item i, which holds because rebuild adds exactly one
            // view per item, in order.
            getChildAt(i).setSelected(selected.contains(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.isItemSelectable(position, adapter.getItem(position))) {
                        // The selection is copied instead of changed in place, so the adapter gets
                        // a new set. With {1} selected, tapping item 1 gives {} and tapping item 2
                        // gives {1, 2}.
                        HashSet<Integer> selected = new HashSet<>(adapter.getSelected());
                        if (!selected.remove(position)) selected.add(position);
                        adapter.setSelected(selected);
                    }
                    // The listener runs on every tap, whether or not the item is selectable, and
                    // its boolean result is ignored.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
        // Marks the new views selected to match the adapter's current selection.
        onSelectionChanged();
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout2 parent);
    }
}

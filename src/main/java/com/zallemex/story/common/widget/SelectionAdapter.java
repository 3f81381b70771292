/*
 * Keeps a list of items and a set of selected positions for views shown in FlowLayout2. Replacing
 * the selection goes through setSelected, which calls the single SelectionListener. Subclasses
 * build each item's view through getView and can make items selectable by overriding
 * isItemSelectable.
 */
package com.zallemex.story.common.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Selection adapter
 */
public abstract class SelectionAdapter<T> {
    private SelectionListener listener;
    /**
     * Holds positions, not items; duplicates collapse, and no bounds check is made against the
     * item count.
     */
    private HashSet<Integer> selected = new HashSet<Integer>();
    private List<T> items;

    public SelectionAdapter(List<T> list) {
        this.items = list;
    }

    public SelectionAdapter(T[] array) {
        // The array constructor copies into a new ArrayList, while the List constructor keeps the
        // caller's list.
        this.items = new ArrayList<T>(Arrays.asList(array));
    }

    void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole selection rather than adding to it; calling it with no arguments clears
     * the selection and still notifies.
     */
    public void select(int... indices) {
        Set<Integer> set = new HashSet<>();
        for (int index : indices) {
            set.add(index);
        }
        setSelected(set);
    }

    public void setSelected(Set<Integer> set) {
        selected.clear();
        if (set != null) {
            selected.addAll(set);
        }
        notifyChanged();
    }

    /**
     * Returns the live set, so changes made through it skip notifyChanged.
     */
    HashSet<Integer> getSelected() {
        return selected;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * By default no item is selectable; subclasses override this to opt items in.
     */
    public boolean isItemSelectable(int position, T item) {
        return false;
    }

    public abstract View getView(FlowLayout2 parent, int position, T item);

    public void notifyChanged() {
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    interface SelectionListener {
        void onSelectionChanged();
    }
}

package com.zallemex.story.common.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.GridLayoutHelper;
import com.zallemex.story.common.widget.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages list/grid layout switching and decoration for a RecyclerView.
 * Injects placeholder items into incomplete grid rows.
 */
public class RecyclerLayoutHelper {
    // We use this object to pad incomplete grid rows
    private StoryListItemModel placeholderModel = new StoryListItemModel();
    private RecyclerView recyclerView = null;

    // Context (from recyclerView)
    private Context context = null;

    // Grid related
    private GridLayoutHelper gridSpanHelper;

    private RecyclerView.ItemDecoration listDivider;  // List item divider
    private RecyclerView.ItemDecoration gridDivider;  // Grid item divider

    public RecyclerLayoutHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = this.recyclerView.getContext();
        this.gridSpanHelper = new GridLayoutHelper(this.context, this.recyclerView);
        this.listDivider = new ListDividerDecoration(this.context);
        this.gridDivider = this.gridSpanHelper.getItemDecoration();
        useLinearLayout();
    }

    /**
     * Set new data, will switch between list and grid layouts based on data type.
     * @param adapter  Your adapter (we only use replaceAll function)
     * @param list     Your new list data (ignored when empty)
     */
    public void setData(AudioListAdapter adapter, List<StoryListItemModel> list) {
        // A null list throws here; an empty list leaves the adapter and layout unchanged.
        if (adapter == null || list.isEmpty()) return;
        // Layout is chosen from the first item alone; type 2 means grid.
        int type = list.get(0).getType();
        if (type == 2) {
            // Clone a list first
            List<StoryListItemModel> newList = new ArrayList<>(list.size());
            newList.addAll(list);

            // Add placeholder items to newList to fill the gap of incomplete grid rows
            int spanCol3 = gridSpanHelper.getSpanCount();
            // Pads the last grid row to a full row; e.g. 7 items with 3 columns gives 7 % 3 = 1,
            // so 2 placeholders are added for 9 in all.
            int numOfGapsRow3 = newList.size() % spanCol3;
            if (numOfGapsRow3 > 0) {
                for (int i = numOfGapsRow3; i < spanCol3; ++i) {
                    // The same placeholder instance fills every gap.
                    newList.add(placeholderModel);
                }
            }

            // Apply
            list = newList;
            useGridLayout();
        } else {
            useLinearLayout();
        }

        adapter.replaceAll(list);
    }

    //--------------------------------------------------------------
    // Internal: Layout and decoration switch-overs
    //--------------------------------------------------------------

    /**
     * Switch to linear (list) layout
     */
    private void useLinearLayout(){
        if (recyclerView == null) return;
        // GridLayoutManager extends LinearLayoutManager, so a grid manager has to be excluded
        // explicitly.
        if (recyclerView.getLayoutManager() == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                || recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            // Swap the grid decoration for the list divider
            recyclerView.removeItemDecoration(this.gridDivider);
            recyclerView.addItemDecoration(this.listDivider);
        }
    }

    /**
     * Switch to grid layout
     */
    private void useGridLayout(){
        if (recyclerView == null) return;
        if (recyclerView.getLayoutManager() == null || !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            GridLayoutManager layoutManager = this.gridSpanHelper.createLayoutManager();
            recyclerView.setLayoutManager(layoutManager);

            // Swap the list divider for the grid decoration
            recyclerView.removeItemDecoration(this.listDivider);
            recyclerView.addItemDecoration(this.gridDivider);
        }
    }

}

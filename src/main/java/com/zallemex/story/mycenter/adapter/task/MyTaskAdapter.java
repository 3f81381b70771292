/*
 * Lists tasks in a RecyclerView with one view type, building a TaskViewHolder for each row from
 * mtd_view_my_task_list_item and binding it to a TaskModel from the adapter's data. Holder
 * creation and binding both go through the protected createHolder and bindItem, so a subclass can
 * replace either step.
 */
package com.zallemex.story.mycenter.adapter.task;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;

public class MyTaskAdapter extends RecyclerQuickAdapter {
    public MyTaskAdapter(RecyclerView view) {
        super(view);
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View convertView, int viewType) {
        return createHolder(convertView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int viewType, boolean hasLoadedData) {
        // The cast holds because createHolder only returns TaskViewHolder.
        bindItem((TaskViewHolder) holder, position,viewType,hasLoadedData);
    }


    protected TaskViewHolder createHolder(View convertView, int viewType) {
        return new TaskViewHolder(getContext(), convertView);
    }


    protected void bindItem(TaskViewHolder holder, final int position, final int viewType, boolean hasLoadedData) {
        holder.bindView((TaskModel) getData().get(viewType));
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_view_my_task_list_item;
    }
}

/*
 * Shows a titled two-column grid of entries from an EntryGroup; bindData sets the title and
 * replaces the CommonListAdapter's entries, and this holder handles their clicks. A tap logs two
 * analytics events with the entry title. It then either opens the entry's single resource when its
 * type is 1, or routes by type and value through StoryNavigator.openByType and logs whether its
 * charge counts as paid.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.adapter.CommonListAdapter;
import com.zallemex.story.home.decoration.GridSpacingDecoration;
import com.zallemex.story.home.model.EntryGroup;
import com.zallemex.story.home.model.EntryItem;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.Collections;

public class RecommendGridHolder extends RecyclerQuickViewHolder implements RecyclerQuickAdapter.OnItemClickListener {

    private TextView titleView;
    private RecyclerView recyclerView;
    private CommonListAdapter adapter;

    public RecommendGridHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);

        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext()));
        recyclerView.setLayoutManager(manager);
        adapter = new CommonListAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, Object o, int position) {
        EntryItem item = (EntryItem) o;

        UMengEventUtils.onEvent("home_special_total_click",item.getTitle());

        UMengEventUtils.onEvent("home_recommend_overall_click",item.getTitle());
        // Type 1 entries carry a resource object; if it is absent the tap does nothing further,
        // though both events above were already logged.
        if (item.getType() == 1) {
            if (item.getItem() == null) {
                return;
            }
            // The resource is opened with a one-element list holding only itself as the playlist.
            StoryNavigator.getInstance().openResource(getContext(), item.getItem(), Collections.singletonList(item.getItem()));
        } else {
            StoryNavigator.getInstance().openByType(getContext(), item.getValue(), item.getType(), item.getTitle(), "", false,"","", false);
            // Charge 2 or higher is logged as paid (付费); anything lower, including 0 and 1, is
            // logged as not paid (非付费).
            if (item.getCharge() >= 2) {
                UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click","付费");
            } else {
                UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click","非付费");
            }
        }
    }

    public void bindData(EntryGroup group) {
        titleView.setText(group.getTitle());
        adapter.replaceAll(group.getEntries());
    }
}

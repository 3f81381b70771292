/*
 * Shows a titled horizontal strip of cartoon tags. initView sets up a horizontal
 * LinearLayoutManager, edge spacing and the adapter once, and bindSection hands in the section's
 * tag list on each bind. A tap opens the target given by the tag's value and type, and logs the
 * tag name under two events.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.adapter.CartoonListAdapter;
import com.zallemex.story.home.decoration.EdgeSpacingDecoration;
import com.zallemex.story.home.model.TagGroup;
import com.zallemex.story.home.model.TagItem;
import com.zallemex.story.manager.router.StoryNavigator;

public class CartoonSectionHolder extends RecyclerQuickViewHolder implements RecyclerQuickAdapter.OnItemClickListener {

    private TextView titleView;
    private RecyclerView listView;
    private CartoonListAdapter listAdapter;

    public CartoonSectionHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(manager);
        listView.addItemDecoration(new EdgeSpacingDecoration(getContext()));
        listAdapter = new CartoonListAdapter(listView);
        listView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        // Passes the tag's value, type and name. The remaining string arguments are empty and both
        // flags are false.
        StoryNavigator.getInstance().openByType(getContext(), ((TagItem) data).getValue(),
                ((TagItem) data).getType(), ((TagItem) data).getName(), "", false, "","", false);
        UMengEventUtils.onEvent("home_special_total_click", ((TagItem) data).getName());
        UMengEventUtils.onEvent("home_cartoon_module_click", ((TagItem) data).getName());
    }

    public void bindSection(TagGroup section) {
        titleView.setText(section.getTitle());
        // The adapter receives the section's whole tag list through replaceAll.
        listAdapter.replaceAll(section.getTags());
    }
}

/*
 * Binds a titled row of recently heard stories. initView builds a horizontal list backed by a
 * RecentStoryAdapter and registers this holder for both item clicks and the more icon, and
 * bindData fills the title and replaces the adapter's items. An item tap opens that story with the
 * VIP check, passing the adapter's whole data list along. The more icon opens the listening
 * history, and both taps log an analytics event.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.adapter.RecentStoryAdapter;
import com.zallemex.story.home.decoration.SpacingDecoration;
import com.zallemex.story.home.model.StoryListModel;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 最近收听
 */

public class RecentHeardHolder extends RecyclerQuickViewHolder implements View.OnClickListener,RecyclerQuickAdapter.OnItemClickListener {
    private TextView titleView;
    private ImageView moreView;
    private RecyclerView recyclerView;
    private RecentStoryAdapter adapter;

    public RecentHeardHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        moreView = (ImageView) findViewById(R.id.iv_more);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
        adapter = new RecentStoryAdapter(recyclerView);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);

        // The margins are changed in place on the params object the RecyclerView already holds,
        // clearing its left and right margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)recyclerView.getLayoutParams();
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;

        moreView.setVisibility(View.VISIBLE);
        moreView.setOnClickListener(this);
    }

    /**
     * Uses titleView and adapter, so it has to run after initView has created them.
     */
    public void bindData(final StoryListModel model) {
        titleView.setText(model.getTitle());
        adapter.replaceAll(model.getItems());
        //如果recyclerView没达到应该到的大小,会显示空白,使用此方法,停留在第一个位置
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        if (v == moreView) {
            StoryNavigator.getInstance().openMyHistory(getContext(), null);
            UMengEventUtils.onEvent("home_module_more_click", "最近播放");
        }
    }

    @Override
    public void onItemClick(View view, Object o, int position) {
        // The tapped object is cast to StoryListItemModel, and the full adapter list is passed
        // with it.
        StoryNavigator.getInstance().openResourceWithVipCheck(getContext(), (StoryListItemModel) o, adapter.getData());
        // The event value is the 1-based position as a string; for example, position 0 is computed
        // as 0+1 and then appended to "", which logs "1".
        UMengEventUtils.onEvent("home_recently_heard_overall_click",position+1+"");
    }
}

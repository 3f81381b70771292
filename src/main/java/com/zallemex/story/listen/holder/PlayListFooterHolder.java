/*
 * View holder for the play list footer: a caption plus a vertical RecyclerView of StoryCards shown
 * through a RecommendAdapter. initView builds the list and its adapter. showItems hides both views
 * for a null or empty list; otherwise it shows them and replaces the adapter's data. Click
 * listener and destroy calls are passed on to the adapter and skipped while initView has not yet
 * created it.
 */
package com.zallemex.story.listen.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.video.list.RecommendAdapter;

import java.util.List;

public class PlayListFooterHolder extends RecyclerQuickViewHolder {
    RecyclerView recyclerView;
    TextView footerText;
    RecommendAdapter adapter;

    public PlayListFooterHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_footer);
        footerText = (TextView) findViewById(R.id.tv_play_list_footer);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new RecommendAdapter(recyclerView, 1);
        recyclerView.setAdapter(adapter);
    }

    public void showItems(List<StoryCard> items) {
        // The caption and the list are hidden together, so an empty list leaves neither a caption
        // nor a blank list area.
        if (items == null || items.size() == 0) {
            footerText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        footerText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.replaceAll(items);
    }

    public void setItemClickListener(RecyclerQuickAdapter.OnItemClickListener<StoryCard> onItemClickListener) {
        if (adapter == null)
            return;
        adapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onDestroy() {
        if (adapter != null)
            adapter.onDestroy();
        super.onDestroy();
    }
}

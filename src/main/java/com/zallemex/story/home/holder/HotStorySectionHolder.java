/*
 * Shows a hot-story section: a shared section header with an icon and title above a grid of story
 * books. initView hides the header's "more" control once and attaches a StoryBookGridAdapter.
 * bindHotStory refills that adapter from the HotListModel's list. Item clicks go to whatever
 * listener the caller sets.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.CommonListSectionHeaderView;
import com.zallemex.story.home.adapter.StoryBookGridAdapter;
import com.zallemex.story.home.model.HotListModel;
import com.zallemex.story.home.widget.SimpleGridView;

public class HotStorySectionHolder extends RecyclerQuickViewHolder {

    private CommonListSectionHeaderView sectionHeader;
    private SimpleGridView gridView;
    private StoryBookGridAdapter gridAdapter;

    public HotStorySectionHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        sectionHeader = (CommonListSectionHeaderView) findViewById(R.id.list_section_header);
        sectionHeader.setMoreVisible(false);
        gridView = (SimpleGridView) findViewById(R.id.gv_hot_story_book);
        gridAdapter = new StoryBookGridAdapter(getContext());
        gridView.setAdapter(gridAdapter);
    }

    public void bindHotStory(HotListModel hotList){
        // The header and grid are reused across binds, so the icon, title and items are all set
        // again on every bind.
        sectionHeader.loadSectionIcon(hotList.getPic(), R.drawable.mtd_drawable_small_imageview_placeholder_gray);
        sectionHeader.setSectionTitle(hotList.getName());
        gridAdapter.setItems(hotList.getList());
    }

    public void setGridItemClickListener(SimpleGridView.OnItemClickListener listener){
        gridView.setOnItemClickListener(listener);
    }
}

package com.zallemex.story.forums.adapter;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.forums.holder.AudioItemHolder;

/**
 * wiki 网格列表的adapter
 */

public class WikiGridAdapter extends GridViewLayout.GridAdapter {

    public WikiGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_view_learning_wiki_item;
    }

    protected AudioItemHolder createHolder(View interalView) {
        return new AudioItemHolder(getContext(), interalView);
    }

    /**
     * Delegates to createHolder so subclasses can return another AudioItemHolder.
     */
    @Override
    protected GridViewLayout.GridItemHolder createItemHolder(View contentView) {
        return createHolder(contentView);
    }

    protected void bindItem(AudioItemHolder holder, int position) {
        holder.bind((StoryListItemModel) getData().get(position));
    }

    /**
     * The cast needs every holder to come from createHolder, and getData() must hold
     * StoryListItemModel items.
     */
    @Override
    protected void bindItemHolder(GridViewLayout.GridItemHolder holder, int position) {
        bindItem((AudioItemHolder) holder, position);
    }
}

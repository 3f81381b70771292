/*
 * Fills a GridViewLayout with AudioItemHolder cells bound to StoryListItemModel items. It records
 * every holder it creates, so setAnimating can pass one visibility flag to all live cells. Newly
 * created cells take the current flag at once. notifyDataSetChanged turns the flag off on all
 * recorded holders and forgets them before the base class rebuilds the cells, so the list holds
 * only current cells.
 */
package com.zallemex.story.forums.adapter;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.forums.holder.AudioItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * wiki 网格列表的adapter
 */

public class WikiGridAdapter extends GridViewLayout.GridAdapter {

    /**
     * Filled only in createHolder and emptied only in notifyDataSetChanged.
     */
    private final List<AudioItemHolder> holders = new ArrayList<>();
    /**
     * Remembered so cells created after a setAnimating call start in the same state as the
     * existing ones.
     */
    private boolean animating;

    public WikiGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_view_learning_wiki_item;
    }

    protected AudioItemHolder createHolder(View interalView) {
        AudioItemHolder holder = new AudioItemHolder(getContext(), interalView);
        holders.add(holder);
        holder.onUserVisible(animating);
        return holder;
    }

    /**
     * Rows follow the player only while the wiki section is on screen.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
        for (AudioItemHolder holder : holders) {
            holder.onUserVisible(animating);
        }
    }

    /**
     * Every change of the items rebuilds the cells, so the old rows stop listening first.
     */
    @Override
    public void notifyDataSetChanged() {
        for (AudioItemHolder holder : holders) {
            holder.onUserVisible(false);
        }
        // Cleared after the loop so the old holders are no longer toggled by later setAnimating
        // calls.
        holders.clear();
        super.notifyDataSetChanged();
    }

    @Override
    protected GridViewLayout.GridItemHolder createViewHolder(View contentView) {
        return createHolder(contentView);
    }

    protected void bindItem(AudioItemHolder holder, int position) {
        // Each grid data element must be a StoryListItemModel or the cast throws.
        holder.bind((StoryListItemModel) getData().get(position));
    }

    @Override
    protected void bindItem(GridViewLayout.GridItemHolder holder, int position) {
        bindItem((AudioItemHolder) holder, position);
    }
}

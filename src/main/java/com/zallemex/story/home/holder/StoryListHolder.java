/*
 * Reuses the parent special-card holder for a story list. initView runs the parent's setup first
 * so that gridView exists, then installs a ResourceGridAdapter built with 0. bindData defers
 * entirely to the parent.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;

import com.zallemex.story.home.adapter.ResourceGridAdapter;
import com.zallemex.story.common.model.StoryGroupModel;

public class StoryListHolder extends SpecialCardViewHolder implements View.OnClickListener {


    public StoryListHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        cardAdapter = new ResourceGridAdapter(getContext(), 0);
        gridView.setAdapter(cardAdapter);
    }

    @Override
    public void bindData(StoryGroupModel groupModel) {
        super.bindData(groupModel);
    }

}

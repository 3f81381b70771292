/*
 * Variant of SpecialCardViewHolder that, after the parent's initView, replaces cardAdapter with a
 * ResourceGridAdapter built with the argument 1 and sets it on gridView; bindData only delegates
 * to the parent.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;

import com.zallemex.story.common.model.StoryGroupModel;
import com.zallemex.story.home.adapter.ResourceGridAdapter;

public class RecentPlayHolder extends SpecialCardViewHolder {

    public RecentPlayHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        super.initView();
        cardAdapter = new ResourceGridAdapter(getContext(), 1);
        gridView.setAdapter(cardAdapter);
    }

    @Override
    public void bindData(final StoryGroupModel model) {
        super.bindData(model);
    }
}

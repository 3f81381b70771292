/*
 * Stores a fixed view type and calls applyType from the constructor, before subclass field
 * initializers run, so a field assigned in applyType must not declare its own initializer.
 */
package com.zallemex.story.common.holder;

import android.content.Context;
import android.view.View;

import com.zallemex.story.common.model.StoryListItemModel;

public abstract class IndexedViewHolder extends ListenAwareViewHolder {
    private final int viewType;

    public IndexedViewHolder(Context context, View convertView, int type) {
        super(context, convertView);
        viewType = type;
        applyType(viewType);
    }

    public abstract void bind(StoryListItemModel itemModel, int index);

    public abstract void bindItem(StoryListItemModel itemModel);

    public abstract void applyType(int type);

    @Override
    protected void initView() {

    }


}

/*
 * Gives subclasses one grid setup to share: a fixed context and span count, plus the per-item span
 * rule they supply through createSpanSizeLookup.
 */
package com.zallemex.story.common.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Builds grid layout managers whose span sizes come from {@link #createSpanSizeLookup()}.
 */
public abstract class BaseGridHelper {
    private final Context context;
    private final int spanCount;

    public BaseGridHelper(Context context, int spanCount) {
        this.context = context;
        this.spanCount = spanCount;
    }

    public abstract GridLayoutManager.SpanSizeLookup createSpanSizeLookup();

    public GridLayoutManager createLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        // createSpanSizeLookup is called again on every createLayoutManager call, so each manager
        // gets its own lookup.
        layoutManager.setSpanSizeLookup(createSpanSizeLookup());
        return layoutManager;
    }

    public Context getContext() {
        return context;
    }

    public int getSpanCount() {
        return spanCount;
    }
}

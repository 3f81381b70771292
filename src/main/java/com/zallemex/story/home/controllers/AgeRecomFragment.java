/*
 * Age-filtered version of the home album list. setAgeFilter puts a new id on the shared provider
 * and reloads the list. After that, onDataSetChanged posts one bus event after the very first load
 * and another after each reload the filter started. Item clicks first run the parent's handling,
 * then log an analytics event chosen by the title of the hosting AgeRecomListActivity.
 */
package com.zallemex.story.home.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.home.model.SeriesItem;

public class AgeRecomFragment extends HomeListFragment {
    /**
     * Set in onAttach. It is only used to read the title, and only when the host is an
     * AgeRecomListActivity.
     */
    private BaseActivity activity;
    private boolean firstLoad = true;
    /**
     * Raised by setAgeFilter and cleared by the next onDataSetChanged, so each filter change posts
     * the reload-success event exactly once.
     */
    private boolean needsReload;

    @Override
    public void onItemClick(View view, Object model, int position) {
        handleItemClick(view, (SeriesItem) model, position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    /**
     * provider must already exist, which means getPageDataProvider has run. needsReload is set
     * before the reload starts so that the callback at the end of that reload sees it.
     */
    public void setAgeFilter(String ageFilter) {
        needsReload = true;
        provider.setId(ageFilter);
        super.onReloadData();
    }

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();
        if (firstLoad) {
            firstLoad = false;
            RxBus.get().post("tag.age.recom.prompt", "");
        }

        if (needsReload) {
            RxBus.get().post("tag.age.recom.reload.success", "");
            needsReload = false;
        }
    }

    @Override
    public void handleItemClick(View view, SeriesItem item, int position) {
        super.handleItemClick(view, item, position);

        if (!(activity instanceof AgeRecomListActivity)) return;

        String str = ((AgeRecomListActivity) activity).getRecomTitle();
        if (TextUtils.isEmpty(str)) return;

        // The digits are tested in the order 0, 3, 6, so a title that contains both "0" and "6"
        // logs the first event. A title that contains none of them logs the default event.
        if (str.contains("0")) {
            UMengEventUtils.onEvent("0_3_of_the_page_click");
        } else if (str.contains("3")) {
            UMengEventUtils.onEvent("3_6_of_the_page_click");
        } else if (str.contains("6")) {
            UMengEventUtils.onEvent("6_of_the_page_click");
        } else {
            UMengEventUtils.onEvent("default_of_the_page_click");
        }
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }
}

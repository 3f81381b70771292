/*
 * Shows combined search results: a list of audio, picture-book and video items below a header of
 * special sections and tab counts. After each load, onDataSetChanged copies the provider's items
 * into one lazily created AudioListAdapter and binds the header holder. The adapter's footer is
 * the feedback footer from the base class. Item taps reach onItemClick, which opens the resource,
 * logs events and records the resource id. newInstance stores the result type both in a field and
 * in the arguments, so it survives recreation.
 */
package com.zallemex.story.search.controllers;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.search.holder.SearchSpecialViewHolder;
import com.zallemex.story.search.model.SearchCount;
import com.zallemex.story.search.model.SearchItem;
import com.zallemex.story.search.model.SearchPage;
import com.zallemex.story.search.model.SearchSection;

import java.util.List;

/**
 * 搜索结果页面
 */
public class SearchResultFragment2 extends BaseSearchResultFragment implements RecyclerQuickAdapter.OnItemClickListener {

    /**
     * Returned by getResultType() and handed to the provider. Only a value of 0 makes the
     * provider receive searchType, e.g. newInstance(0); the default 2 does not.
     */
    private int resultType = 2;
    /**
     * Created on the first getAudioAdapter call, which may come from initView or getAdapter, and
     * released in onDestroy.
     */
    private AudioListAdapter adapter;
    /**
     * onDataSetChanged uses this without a null check, so initView must create it before any data
     * arrives.
     */
    private SearchSpecialViewHolder headerHolder;


    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Returns the single lazily created AudioListAdapter.
        return getAudioAdapter();
    }


    public static SearchResultFragment2 newInstance(int resultType) {
        SearchResultFragment2 fragment = new SearchResultFragment2();
        // The field serves immediate use; the argument copy is what survives when the system
        // recreates the fragment with the no-argument constructor and the field is back at 2.
        fragment.resultType = resultType;
        Bundle args = new Bundle();
        args.putInt("resultType", resultType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getResultType() {
        // Arguments win over the field; when they lack the key, the field value is kept. For
        // example, newInstance(0) after recreation has field 2 and argument 0, so this returns 0.
        Bundle args = getArguments();
        if (args != null) {
            resultType = args.getInt("resultType", resultType);
        }
        return resultType;
    }

    @Override
    protected void initView(ViewGroup rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        // Inflating against recyclerView gives the header RecyclerView layout params;
        // super.initView runs first so that recyclerView is already set.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.mtd_recyclerview_search_result_header, recyclerView, false);
        headerHolder = new SearchSpecialViewHolder(getContext(), headerView);
        getAudioAdapter().setHeaderView(headerHolder);
    }

    protected AudioListAdapter getAudioAdapter() {
        if (adapter == null) {

            // The footer override makes the adapter show the base class's feedback footer;
            // obtainFooterHolder returns the same holder on every call.
            adapter = new AudioListAdapter(recyclerView, false) {
                @Override
                public RecyclerQuickViewHolder getFooterViewHolder() {
                    return obtainFooterHolder();
                }
            };
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected void onDataSetChanged() {
        // replaceAll swaps in the provider's whole current list on each load, so the adapter
        // mirrors it exactly rather than appending.
        getAudioAdapter().replaceAll(dataProvider.getResultItems());
        List<SearchSection> specialItems = dataProvider.getSpecialItems();
        SearchCount tabInfo = dataProvider.getTabInfo();
        SearchPage specialInfo = dataProvider.getSpecialInfo();
        headerHolder.bindResults(specialItems, specialInfo, tabInfo);
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        // Types 1 and 2 hand the full result list to openResource, while type 0 passes null. Any
        // other type opens nothing and logs nothing.
        SearchItem resultItem = (SearchItem) data;
        if (resultItem.getType() == 1) {
            StoryNavigator.getInstance().openResource(getContext(), resultItem, dataProvider.getResultItems());
            UMengEventUtils.onEvent("search_results_page_click", "name", resultItem.getName(), "position", "音频");
            UMengEventUtils.onEvent("search_all_resource_click", "音频");
        } else if (resultItem.getType() == 0) {
            StoryNavigator.getInstance().openResource(getContext(), resultItem, null);

            UMengEventUtils.onEvent("search_results_page_click", "name", resultItem.getName(), "position", "绘本");
            UMengEventUtils.onEvent("search_all_resource_click", "绘本");

        } else if (resultItem.getType() == 2) {

            StoryNavigator.getInstance().openResource(getContext(), resultItem, dataProvider.getResultItems());
            UMengEventUtils.onEvent("search_results_page_click", "name", resultItem.getName(), "position", "视频");
            UMengEventUtils.onEvent("search_all_resource_click", "视频");

        }
        // Runs for every item type, including those matched by no branch above.
        saveSearchHistory(resultItem.getResourceId());
    }


    @Override
    public void onDestroy() {
        // Both are created only once initView or getAudioAdapter has run, hence the null checks.
        // They are released before the parent's teardown.
        if (headerHolder != null) {
            headerHolder.onDestroy();
        }
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.onDestroy();
    }
}

/*
 * Shows search results for one keyword in a vertical pull-to-refresh list, while subclasses supply
 * the result type and the adapter. The inherited page loader calls getPageDataProvider, which
 * builds a single SearchResultProvider from keyword and searchType. The keyword also survives
 * recreation through onSaveInstanceState and initView. Both the empty view and the list footer
 * carry a feedback button that opens the feedback page with the current keyword. The footer holder
 * is created once and reused, and updateNoMoreView expands it only once the provider reports no
 * more data.
 */
package com.zallemex.story.search.controllers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.widget.EmptyView;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.manager.PageNavigator;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.search.holder.FeedbackViewHolder;
import com.zallemex.story.search.provider.SearchResultProvider;

/**
 * 搜索结果展示Fragment
 */

public abstract class BaseSearchResultFragment extends LoadingPtrFragment {


    /**
     * Created lazily by obtainDataProvider; subclasses read the loaded results from this same
     * instance.
     */
    protected SearchResultProvider dataProvider;

    /**
     * Set by setSearchParams or restored from saved state, and read again at click time as the
     * feedback word.
     */
    private String keyword;
    /**
     * Not saved in onSaveInstanceState, so after recreation it is 0 unless setSearchParams runs
     * again.
     */
    private int searchType;
    protected FeedbackViewHolder footerHolder;

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return obtainDataProvider();
    }

    public void setSearchParams(String keyword, int searchType) {
        this.keyword = keyword;
        this.searchType = searchType;
    }

    /**
     * The provider is built once, and it reads keyword and searchType at that first call.
     * setSearchParams() must therefore run before the first load; later calls never reach the
     * existing provider. searchType is passed only when getResultType() returns 0.
     */
    protected SearchResultProvider obtainDataProvider() {
        if (dataProvider == null) {
            dataProvider = new SearchResultProvider(getResultType());
            dataProvider.setKeyword(keyword);
            if (getResultType() == 0) {
                dataProvider.setSearchType(searchType);
            }
        }

        return dataProvider;
    }

    /**
     * 初始化控件的布局函数
     */
    @Override
    protected void initView(ViewGroup rootView, Bundle savedInstanceState) {
        // Non-null only when the fragment is recreated; it restores the keyword so a provider
        // built afterwards searches the same word.
        if (savedInstanceState != null) {
            keyword = savedInstanceState.getString(SAVE_STATE_SEARCH_KEYWORD);
        }

        // obtainFooterHolder inflates with recyclerView as the parent, which gives the footer
        // layout params whose height it then sets, so this assignment must happen before any
        // footer is created.
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        //设置线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }


    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_search_result_recyclerview;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    @Override
    protected boolean supportsNoMoreFooter() {
        return false;
    }

    @Override
    protected int getPullMode() {
        // obtainFooterHolder starts the footer collapsed for pull modes 1 and 2, so with this
        // value the footer begins at height 0.
        return 1;
    }

    protected abstract int getResultType();

    /**
     * Builds the footer and its click handler on the first call and returns the same holder
     * afterwards. Its starting height depends on getPullMode, and updateNoMoreView later resizes
     * it.
     */
    public FeedbackViewHolder obtainFooterHolder() {
        if (footerHolder == null) {
            View footerView = LayoutInflater.from(getContext()).inflate(R.layout.mtd_recyclerview_search_result_all_footer, recyclerView, false);
            if (getPullMode() == 1 || getPullMode() == 2) {
                footerView.getLayoutParams().height = 0;
            } else {
                footerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }


            footerHolder = new FeedbackViewHolder(getContext(), footerView);
            // The listener reads keyword when the button is clicked, not when it is attached, so a
            // restored keyword is the one sent.
            footerHolder.getFeedbackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UMengEventUtils.onEvent("search_feedback_click");
                    Bundle param = new Bundle();
                    param.putInt("intent.extra.feedback.type", 1);
                    param.putString("intent.extra.feedback.word", keyword);
                    StoryNavigator.getInstance().openFeedback(getContext(), param);
                }
            });
        }
        return footerHolder;
    }


    @Override
    protected EmptyView onCreateEmptyView() {
        // Reuses the parent's empty view, replaces its tip and turns its button into a feedback
        // entry that sends the same event and bundle as the footer button.
        EmptyView emptyView = super.onCreateEmptyView();
        emptyView.setEmptyTip(R.string.search_no_content_tip);
        Button actionButton = emptyView.getEmptyBtn();
        actionButton.setText(getString(R.string.search_feedback_resource));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMengEventUtils.onEvent("search_feedback_click");
                Bundle param = new Bundle();
                param.putInt("intent.extra.feedback.type", 1);
                param.putString("intent.extra.feedback.word", keyword);
                StoryNavigator.getInstance().openFeedback(getContext(), param);
            }
        });
        return emptyView;
    }


    @Override
    protected void updateNoMoreView(int footerState) {
        FeedbackViewHolder footerViewHolder = obtainFooterHolder();
        if (footerViewHolder == null) {
            return;
        }
        View footerContainerView = footerViewHolder.itemView;
        if (footerContainerView != null) {
            // The footer is shown only when the pages are exhausted: hasMoreData() false gives
            // WRAP_CONTENT, true gives 0. The footerState argument is not used.
            boolean canResumePull = !hasMoreData();
            footerContainerView.getLayoutParams().height = canResumePull ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            // Changing the layout params height alone does not remeasure the view, so a layout
            // pass is requested.
            footerContainerView.requestLayout();
        }
    }

    /**
     * 保存现场
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_STATE_SEARCH_KEYWORD, keyword);
    }

    private static final String SAVE_STATE_SEARCH_KEYWORD = "save.state.search.keyword";

    /**
     * Hands the given string to PageNavigator.open with the value 2; SearchResultFragment2 passes
     * a resource id here, not the typed keyword.
     */
    protected void saveSearchHistory(String keyword) {
        PageNavigator.getInstance().open(keyword, 2);
    }
}

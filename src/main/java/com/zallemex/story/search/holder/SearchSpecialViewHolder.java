/*
 * Shows the special-topic block of the search results: a nested vertical list of topic cells, a
 * count line and a "more" control that pages in further topics. bindResults stores the item list
 * and the SearchPage paging state. A tap on the more layout runs loadMore, which builds a
 * SearchResultProvider from that state, appends the returned items to the same list and redraws
 * the adapter. The isLoadingMore flag keeps at most one request in flight. Tapping a cell opens
 * the topic and logs an analytics event for its type.
 */
package com.zallemex.story.search.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.m4399.support.utils.HttpResultTipUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.search.model.SearchPage;
import com.zallemex.story.search.model.SearchCount;
import com.zallemex.story.search.model.SearchSection;
import com.zallemex.story.search.provider.SearchResultProvider;

import java.util.List;

import org.json.JSONObject;

public class SearchSpecialViewHolder extends RecyclerQuickViewHolder implements View.OnClickListener, RecyclerQuickAdapter.OnItemClickListener<SearchSection> {

    private RecyclerView recyclerView;
    private LinearLayout specialMoreLayout;
    private TextView countText;
    private SpecialAdapter adapter;
    private List<SearchSection> items;
    private ProgressWheel loadingWheel;
    private TextView moreText;

    public SearchSpecialViewHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        specialMoreLayout = (LinearLayout) findViewById(R.id.ll_special_more);
        countText = (TextView) findViewById(R.id.tv_search_result_count);
        moreText = (TextView) findViewById(R.id.tv_more);
        loadingWheel = (ProgressWheel) findViewById(R.id.loading);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Every cell of the nested list is built by SpecialAdapter using SpecialItemViewHolder.
        adapter = new SpecialAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
        specialMoreLayout.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Keeps a reference to the given list, not a copy, so later pages are appended to it. A null
     * loadParams hides both more controls. The count must not be null.
     */
    public void bindResults(List<SearchSection> items, SearchPage loadParams, SearchCount count) {
        this.items = items;
        adapter.replaceAll(items);
        setText(countText, count.buildDescription());
        setVisible(specialMoreLayout, loadParams != null && loadParams.getMore());
        setVisible(moreText, loadParams != null && loadParams.getMore());
        // loadMore reads this field, so a bind must have happened with non-null paging state
        // before the more control can be tapped.
        this.loadParams = loadParams;
    }

    /**
     * Paging state from the last bind. loadMore reads page, cursor, result type, sub type and
     * start key from it, and the success callback updates start key and more flag in place.
     */
    private SearchPage loadParams;
    /**
     * True from the moment a request is issued until its success or failure callback runs. A tap
     * while it is true does nothing.
     */
    private boolean isLoadingMore;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_special_more:
                // Rapid repeat taps are dropped before loadMore's own in-flight check.
                if (ClickUtils.isFastDoubleClick()){
                    return;
                }
                loadMore();
                break;
            default:
                break;
        }
    }

    private void loadMore() {
        if (isLoadingMore) {
            return;
        }
        // When offline, it shows a toast and sends nothing, leaving the flag false so a later tap
        // can retry.
        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(getContext(), R.string.network_error);
            return;
        }

        final SearchResultProvider provider = new SearchResultProvider(loadParams.getPage());
        // The provider's keyword is taken from the page's cursor value.
        provider.setKeyword(loadParams.getCursor());
        provider.setType(loadParams.getResultType());
        provider.setSearchType(loadParams.getSubType());
        provider.setStartKey(loadParams.getStartKey());
        // Set before loadData, so a second tap during the request returns early.
        isLoadingMore = true;
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                moreText.setVisibility(View.GONE);
                loadingWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                isLoadingMore = false;
                loadingWheel.setVisibility(View.GONE);
                // If the response carries no special info, start key and more flag keep their old
                // values, so the more control stays as it was.
                if (provider.getSpecialInfo() != null) {
                    loadParams.setStartKey(provider.getSpecialInfo().getStartKey());
                    loadParams.setMore(provider.getSpecialInfo().getMore());
                }
                // Appends to the bound list, then refreshList hands the whole list back to the
                // adapter.
                items.addAll(provider.getSpecialItems());
                refreshList();
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content, int errorCode, JSONObject msg) {
                // Restores the more text so the user can tap again, and shows a tip built from the
                // HTTP failure details.
                isLoadingMore = false;
                loadingWheel.setVisibility(View.GONE);
                moreText.setVisibility(View.VISIBLE);
                Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getContext(), error, statusCode, content));

            }
        });
    }

    /**
     * Redraws all items and shows or hides the more controls from the updated more flag.
     */
    private void refreshList() {
        adapter.replaceAll(items);
        setVisible(specialMoreLayout, loadParams.getMore());
        setVisible(moreText, loadParams.getMore());
    }

    /**
     * A single-type adapter: every position uses view type 0 and the same cell layout.
     */
    private static class SpecialAdapter extends RecyclerQuickAdapter<SearchSection, SpecialItemViewHolder> {

        public SpecialAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        protected int getViewType(int position) {
            return 0;
        }

        @Override
        protected int getItemLayoutID(int viewType) {
            return R.layout.mtd_cell_search_result_special;
        }

        @Override
        protected SpecialItemViewHolder createItemViewHolder(View itemView, int viewType) {
            return createItemHolder(itemView, viewType);
        }

        protected SpecialItemViewHolder createItemHolder(View itemView, int viewType) {
            return new SpecialItemViewHolder(getContext(), itemView);
        }

        @Override
        protected void onBindItemViewHolder(SpecialItemViewHolder viewHolder, int position, int rawPosition, boolean isHeader) {
            bindItemHolder(viewHolder, position, rawPosition, isHeader);
        }

        /**
         * Binds by rawPosition as the index into getData.
         */
        protected void bindItemHolder(SpecialItemViewHolder viewHolder, int position, int rawPosition, boolean isHeader) {
            viewHolder.bindItem(getData().get(rawPosition));
        }
    }

    @Override
    public void onItemClick(View view, SearchSection model, int position) {
        handleItemClick(view, model, position);
    }

    /**
     * Topic type 22 opens through openByType with the model's wap URL; any other topic type opens
     * the special topic page by id and name. The type then picks the label for two analytics
     * events. A type other than 0, 1 or 2 still navigates but logs nothing.
     */
    public void handleItemClick( View view, SearchSection model, int position){
        if (model.getTopicType() == 22) {
            StoryNavigator.getInstance().openByType(getContext(), "", 4, model.getName(), model.getWapUrl(), false, "", "", false);
        } else {
            StoryNavigator.getInstance().openSpecialTopic(getContext(), model.getId(), model.getName());
        }

        if (model.getType() == 2){   // 视频
            UMengEventUtils.onEvent("search_results_special_click", "name", model.getName(),"position", "视频");
            UMengEventUtils.onEvent("search_all_thematic_click", "视频");
        } else if (model.getType() == 1) { // 音频
            UMengEventUtils.onEvent("search_results_special_click", "name", model.getName(),"position", "音频");
            UMengEventUtils.onEvent("search_all_thematic_click", "音频");
        }else if (model.getType() == 0) { // 绘本
            UMengEventUtils.onEvent("search_results_special_click", "name", model.getName(),"position", "绘本");
            UMengEventUtils.onEvent("search_all_thematic_click", "绘本");
        }
    }

    /**
     * Releases the nested adapter before the base holder's own teardown.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.onDestroy();
    }
}

/*
 * Shows a vertical list of specials with a resource-type label and a more row that pages in
 * further specials. bindSpecials stores the list and paging info and fills the adapter. A tap on
 * the more row, debounced by ClickUtils, runs a SpecialListProvider from the stored page key and
 * start key, appends the results to the same list, updates the paging info and rebinds. Tapping a
 * special logs an event and opens its topic page. onDestroy releases the inner adapter before the
 * base class.
 */
package com.zallemex.story.home.holder;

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
import com.zallemex.story.home.model.PagingInfo;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.home.provider.SpecialListProvider;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.List;

import org.json.JSONObject;

public class SpecialListViewHolder extends BaseImageHolder implements View.OnClickListener, RecyclerQuickAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SpecialAdapter specialAdapter;
    /**
     * Holds the page key, start key and has-more flag; a successful page load updates it in place.
     */
    private PagingInfo pagingInfo;
    /**
     * The list passed to bindSpecials; loaded pages are appended to this same object, so the
     * caller's list grows as well.
     */
    private List<StoryCard> specialList;
    private LinearLayout specialMoreLayout;
    private TextView resourceTypeView;
    private TextView moreTextView;
    private ProgressWheel loadingWheel;

    public SpecialListViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        specialMoreLayout = (LinearLayout) findViewById(R.id.ll_special_more);
        resourceTypeView = (TextView) findViewById(R.id.tv_resource_type);
        moreTextView = (TextView) findViewById(R.id.tv_more);
        loadingWheel = (ProgressWheel) findViewById(R.id.loading);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        specialAdapter = new SpecialAdapter(recyclerView);
        specialAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(specialAdapter);
        specialMoreLayout.setOnClickListener(this);
    }

    public void bindSpecials(List<StoryCard> specialList, PagingInfo pagingInfo, String resourceType) {
        this.specialList = specialList;
        specialAdapter.replaceAll(specialList);
        setVisible(resourceTypeView, true);
        setText(resourceTypeView, resourceType);
        // Both the more row and its text are hidden when there is no next page.
        setVisible(specialMoreLayout, pagingInfo.isMore());
        setVisible(moreTextView, pagingInfo.isMore());
        this.pagingInfo = pagingInfo;
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        onSpecialClick(view, (StoryCard) item, position);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_special_more) {
            // Quick repeated taps are ignored, so one tap starts only one request.
            if (ClickUtils.isFastDoubleClick()) {
                return;
            }
            UMengEventUtils.onEvent("two_classification_unfold_special_click");
            loadMoreSpecials();
        }
    }

    private void loadMoreSpecials() {
        // Without a network connection, a toast is shown and the request is skipped; the paging
        // state stays unchanged.
        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(getContext(), R.string.network_error);
            return;
        }
        final SpecialListProvider provider = new SpecialListProvider();
        provider.setId(pagingInfo.getPageKey());
        provider.setStartKey(pagingInfo.getStartKey());
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                // The more text is swapped for the spinner here, and both the success and failure
                // callbacks swap it back, so the row returns to its text after either outcome.
                moreTextView.setVisibility(View.GONE);
                loadingWheel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                loadingWheel.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                // The next request continues from the provider's start key, and hasMore decides
                // whether the more row stays visible.
                pagingInfo.setStartKey(provider.getStartKey());
                pagingInfo.setMore(provider.hasMore());
                // New items are appended to the shared list, and refreshSpecials then replaces all
                // adapter data from that list.
                specialList.addAll(provider.getItems());
                refreshSpecials();
            }

            @Override
            public void onFailure(Throwable throwable, int code, String msg, int groupId, JSONObject content) {
                loadingWheel.setVisibility(View.GONE);
                moreTextView.setVisibility(View.VISIBLE);
                // The failure message is built from the throwable, code and msg. The paging info
                // is untouched, so tapping again requests the same page.
                Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getContext(), throwable, code, msg));
            }
        });
    }

    /**
     * The whole list is rebound, not just the new rows; only the more row's visibility is updated
     * alongside it.
     */
    private void refreshSpecials() {
        specialAdapter.replaceAll(specialList);
        setVisible(specialMoreLayout, pagingInfo.isMore());
    }

    public TextView getResourceTypeView() {
        return resourceTypeView;
    }

    public void onSpecialClick(View view, StoryCard item, int position) {
        UMengEventUtils.onEvent("two_classification_detail_special_click",item.getName());
        StoryNavigator.getInstance().openSpecialTopic(getContext(), item.getId(), item.getName());
    }

    @Override
    public void onDestroy() {
        if(specialAdapter!=null)
            specialAdapter.onDestroy();
        super.onDestroy();
    }

    /**
     * Adapter with a single view type that builds SpecialItemViewHolder cells from the category
     * special cell layout.
     */
    private static class SpecialAdapter extends RecyclerQuickAdapter {

        @Override
        protected int getItemLayoutID(int itemViewType) {
            return R.layout.mtd_cell_category_special;
        }

        @Override
        protected int getViewType(int position) {
            // Every row uses view type 0.
            return 0;
        }

        @Override
        protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
            return createSpecialHolder(itemView, viewType);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int viewType, boolean bindOrUpdate) {
            bindSpecialHolder((SpecialItemViewHolder) holder, position, viewType, bindOrUpdate);
        }

        public SpecialAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        protected SpecialItemViewHolder createSpecialHolder(View itemView, int viewType) {
            return new SpecialItemViewHolder(getContext(), itemView);
        }

        protected void bindSpecialHolder(SpecialItemViewHolder holder, int position, int viewType, boolean bindOrUpdate) {
            holder.bindSpecial((StoryCard) getData().get(viewType));
        }
    }

}

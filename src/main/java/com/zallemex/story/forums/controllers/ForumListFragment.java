/*
 * Shows a pull-to-refresh list of forum topics and opens a topic when a row is tapped. The base
 * fragment asks getPageDataProvider for the lazily built ForumIndexProvider, and after each load
 * onDataSetChanged copies its posts into the lazily built ForumListAdapter. The adapter reports
 * clicks back to this fragment through onItemClick. TopSpaceDecoration adds top spacing to the
 * first row and to rows of one view type.
 */
package com.zallemex.story.forums.controllers;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.forums.adapter.ForumListAdapter;
import com.zallemex.story.forums.model.ForumTopic;
import com.zallemex.story.forums.request.ForumIndexProvider;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;

public class ForumListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

    private String navTitle;
    private ForumListAdapter listAdapter;
    /**
     * Stays null until the base class first calls getPageDataProvider, so onDataSetChanged checks
     * it before reading posts.
     */
    private ForumIndexProvider dataProvider;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getListAdapter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The title is read from the bundle passed to initData, and the fixed default is used when
        // the key is absent; initToolBar later shows it.
        navTitle = savedInstanceState.getString("intent.extra.nav.title", "育儿资讯");
    }

    protected ForumListAdapter getListAdapter() {
        // The adapter is built once with the current recyclerView, so the first call must come
        // after initView has assigned that field.
        if (listAdapter == null) {
            listAdapter = new ForumListAdapter(recyclerView);
            listAdapter.setOnItemClickListener(this);
        }
        return listAdapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new ForumIndexProvider();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        if (dataProvider == null) {
            return;
        }
        // replaceAll swaps the whole list for the provider's current posts rather than appending a
        // page.
        getListAdapter().replaceAll(dataProvider.getPosts());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_forums;
    }

    @Override
    protected String getUmengPageTitle() {
        return "育儿资讯";
    }

    @Override
    protected int getPullMode() {
        return 2;
    }

    @Override
    protected void initView(ViewGroup parent, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new TopSpaceDecoration(getContext());
    }

    @Override
    protected void initToolBar() {
        setTitle(navTitle);
        setupNavigationToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        // Rows that are not ForumTopic, such as other view types the adapter may hold, are
        // ignored.
        if (item instanceof ForumTopic) {
            ForumTopic topic = (ForumTopic) item;
            // The analytics event records the topic title before navigation starts.
            UMengEventUtils.onEvent("community_list_click", topic.getTitle());
            StoryNavigator.getInstance().openForumsTopic(getContext(), topic);
        }
    }

    class TopSpaceDecoration extends ListDividerDecoration {
        private final int spacing;

        /**
         * The divider base gets fixed arguments, but getItemOffsets below sets every side itself.
         */
        public TopSpaceDecoration(Context context) {
            super(0, -1);
            // Six dp is converted to pixels for this context's screen density once, when the
            // decoration is built.
            spacing = DensityUtils.dip2px(context, 6);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            int type = parent.getAdapter().getItemViewType(pos);
            // All four sides are cleared first so a recycled Rect never keeps an offset from
            // another row.
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            //the first item and items of type -1002 get top spacing
            if (pos == 0) {
                outRect.top = spacing;
            }
            if (type == -1002) {
                outRect.top = spacing;
            }
        }

    }

}

/*
 * Shows a two-column grid of videos recommended for the one being played, loaded through a
 * RecommendVideoList keyed by that video's id. The id is read from the host's bundle in initData
 * and fixed into the provider the first time getPageDataProvider runs. On each data change the
 * list is padded to an even length and handed to one AudioListAdapter. Load failures show an error
 * view whose retry also asks the comment list to reload, and a bus tag lets the comment list ask
 * for the reverse. Tapping a video opens it through a redirect and finishes the current activity.
 */
package com.zallemex.story.video.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.GridLayoutHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.video.request.RecommendVideoList;
import com.zallemex.story.video.views.LoadErrorView;

import java.util.List;

import org.json.JSONObject;

public class VideoRecFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener {

    private AudioListAdapter adapter;
    private LoadErrorView errorView;

    private RecommendVideoList recProvider;
    /**
     * Stays null if the bundle carries no video, and the provider is then created with a null id.
     */
    private String videoId;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // Delegates to createAdapter so the base class and initView get the same adapter instance.
        return createAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // The host gets the video being played under the same key that onItemClick passes on.
        StoryListItemModel video = (StoryListItemModel) bundle.getSerializable("intent.extra.video");
        if (video != null) {
            videoId = video.getResourceId();
        }
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        // Built once, so the id from initData must be set before the base class first asks for the
        // provider.
        if (recProvider == null) {
            recProvider = new RecommendVideoList();
            recProvider.setId(videoId);
        }
        return recProvider;
    }

    @Override
    protected void onDataSetChanged() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        List<StoryListItemModel> list = recProvider.getVideoList();

        //如果是一个奇数个，要把数量改成偶数个
        if (list.size() % 2 == 1) {
            // Keeps the two-column grid full: 5 videos become 6 with an empty model in the last
            // cell, 4 stay 4, and an empty list stays empty.
            list.add(new StoryListItemModel());
        }
        adapter.replaceAll(list);
    }

    /**
     * The body is empty, so attaching a loading view does nothing here; errorView covers loading
     * and errors.
     */
    @Override
    protected void onAttachLoadingView(boolean showAttach) {

    }

    @Override
    protected void initView(ViewGroup rootContainer, Bundle savedInstanceState) {
        errorView = (LoadErrorView) mainView.findViewById(R.id.load_error_view);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        // 40dp of bottom padding, converted to pixels for the device, leaves room below the last
        // row.
        recyclerView.setPadding(0, 0, 0, DensityUtils.dip2px(getContext(), 40));

        // Span count 2 matches the even-length padding in onDataSetChanged.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridLayoutHelper.GridSpacingDecoration(getContext()));
        recyclerView.setAdapter(adapter);
        errorView.setOnReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying here also posts tag.video.comment.reload, which
                // VideoCommentListFragment uses to reload its comments.
                onReloadData();
                //让评论也刷新
                RxBus.get().post("tag.video.comment.reload", "");
            }
        });
    }

    protected AudioListAdapter createAdapter() {
        // Created once and reused, so the grid and the base class share it and the click listener
        // is set only once.
        if (adapter == null) {
            adapter = new AudioListAdapter(recyclerView, 1022, 101);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected int configurePageDataLoadWhen() {
        return 1;
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        StoryListItemModel video = (StoryListItemModel) data;
        Bundle bundle = new Bundle();
        // The redirect uri and the video go to the navigator, which chooses the screen to open.
        bundle.putString("intent.extra.redirect.uri", "tuer123://playVideo");
        bundle.putSerializable("intent.extra.video", video);
        StoryNavigator.getInstance().openRedirect(getActivity(), bundle);
        //统计打开视频
        UMengEventUtils.onEvent("video_details_page_video_recommend_click");

        // The current activity finishes after the new one is started, so each click replaces the
        // detail screen instead of stacking another.
        getActivity().finish();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new BaseFragment.DefaultSpaceItemDecoration(0);
    }

    @Override
    public void onFailure(Throwable e, int statusCode, String content, int errorCode, JSONObject headers) {
        // The error view is shown over the grid; a non-null exception selects the network message,
        // otherwise the generic retry text.
        errorView.setVisibility(View.VISIBLE);
        if (e != null) {
            errorView.showError(R.string.network_suck);
        } else {
            errorView.showError(R.string.load_failure_retry);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        if (adapter != null) {
            // The adapter is told to release its resources together with the fragment.
            adapter.onDestroy();
        }
    }

    @Subscribe(tags = @Tag("tag.video.rec.reload"))
    @Keep
    public void onReload(String n) {
        // Posted by VideoCommentListFragment's retry button.
        onReloadData();
    }

    @Override
    protected void onReloadData() {
        // After the reload starts, the error view switches to its loading state; onDataSetChanged
        // hides it when data arrives.
        super.onReloadData();
        if (errorView != null) {
            errorView.showLoading();
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_video_rec;
    }

    @Override
    protected int getPullMode() {
        return 3;
    }
}

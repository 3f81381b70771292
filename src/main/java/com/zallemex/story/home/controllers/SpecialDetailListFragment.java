/*
 * Lists the resources of one topic inside a parent SpecialDetailFragment. The parent is reached
 * through getParentFragment casts to get the topic id and audio list model and to share. There is
 * no page provider: the parent pushes data in through setResources and setAccessStatus, and
 * onDataSetChanged rebinds the adapter and a header built in initView. Item taps and the header's
 * play-all button either open a player matching the resource type or go through
 * handleAccessRestricted. That method chooses between sharing, login, a resource popup and a
 * charge popup based on accessStatus.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.adapter.SpecialDetailAdapter;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.List;

/**
 * 专题详情界面 [列表] Fragment
 *
 */

public class SpecialDetailListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener, SpecialHeaderView.OnHeaderActionListener {

    private SpecialDetailAdapter adapter;
    protected List<StoryListItemModel> resources;
    /**
     * Set in onDataSetChanged to shareStatus == 0. When true, the play-all action goes through
     * handleAccessRestricted instead of playing.
     */
    private boolean isFree = false;
    /**
     * Set through setAccessStatus. A value of 1 leads to sharing and 2 or more to login or a
     * popup, with 4 choosing the resource popup. The default 0 makes handleAccessRestricted do
     * nothing.
     */
    private int accessStatus;
    protected SpecialHeaderView headerView;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        handleItemClick(v, (StoryListItemModel) data, position);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        // No provider is returned, because data arrives only through setResources.
        return null;
    }

    protected AudioListAdapter createAdapter() {
        if (adapter == null) {
            adapter = new SpecialDetailAdapter(recyclerView);
            // The parent must be a SpecialDetailFragment, otherwise this cast throws. The adapter
            // is first built either from getAdapter or from initView.
            adapter.setSourceId(((SpecialDetailFragment) getParentFragment()).getTopicId());
            adapter.setSourceType(3);
            adapter.setEventId("special_list_of_details_click");
            adapter.setCurrentAudio(((SpecialDetailFragment) getParentFragment()).getAudioListModel());
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected void onDataSetChanged() {
        // Example: shareStatus 0 with accessStatus 1 gives isFree true and hides the header. Every
        // other combination shows it.
        isFree =  ((SpecialDetailFragment) getParentFragment()).getAudioListModel().getShareStatus() == 0;
        headerView.setHeaderVisible(!isFree || accessStatus != 1);
        adapter.setLocked(isFree);
        createAdapter().replaceAll(resources);
        if (resources != null) {
            // An empty list passes type -1, which hides the header section. Otherwise the first
            // item's type sets the label for the whole list. Five items with a first type of 1
            // give the audio count "5" plus the play-all controls.
            headerView.updateItemCount(resources.size() == 0 ? -1 : resources.get(0).getType(), resources.size());
        }
    }

    @Override
    protected void initView(ViewGroup group, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        View view = LayoutInflater.from(getContext()).inflate(R.layout.mtd_recyclerview_special_detail_list_header, recyclerView, false);
        headerView = new SpecialHeaderView(getContext(), view);
        headerView.setListener(this);
        // The header is attached in initView, so setResources must not be called before the view
        // exists.
        createAdapter().setHeaderView(headerView);
    }

    @Override
    protected boolean isListFilled() {
        return true;
    }

    @Override
    protected int getPullMode() {
        return 1;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // A zero-space decoration, so rows sit directly against each other.
        BaseFragment.DefaultSpaceItemDecoration decoration = new BaseFragment.DefaultSpaceItemDecoration(0);
        return decoration;
    }

    public void handleItemClick(View v, StoryListItemModel model, int position) {
        // The parent is needed both for navigation and for access handling, so taps are ignored
        // without it.
        if (getParentFragment() == null){
            return;
        }
        // Types 0, 1 and 2 are logged as picture book, audio and video. Any other type logs
        // nothing.
        if (model.getType() == 0){
            UMengEventUtils.onEvent("special_list_of_details_click","绘本");
        }else if (model.getType() == 1){
            UMengEventUtils.onEvent("special_list_of_details_click","音频");
        }else if (model.getType() == 2){
            UMengEventUtils.onEvent("special_list_of_details_click","视频");
        }
		// When model.isFree() is true, the tap goes to access handling and also logs the
		// paid-resource event. Otherwise the tap opens the viewer for the item's type, passing the
		// full list and the audio list model. Types outside 0 to 2 open nothing.
		if (model.isFree()){
			handleAccessRestricted();

            if (model.getType() == 0){
                UMengEventUtils.onEvent("special_list_paid_resources_click","绘本");
            }else if (model.getType() == 1){
                UMengEventUtils.onEvent("special_list_paid_resources_click","音频");
            }else if (model.getType() == 2){
                UMengEventUtils.onEvent("special_list_paid_resources_click","视频");
            }

		}else {
            if (model.getType() == 0){
                StoryNavigator.getInstance().openBookAudio(getContext(),model,resources,((SpecialDetailFragment) getParentFragment()).getAudioListModel());
            }else if (model.getType() == 1){
                StoryNavigator.getInstance().openStoryAudio(getContext(),model,resources,((SpecialDetailFragment) getParentFragment()).getAudioListModel());
            }else if (model.getType() == 2){
                StoryNavigator.getInstance().openVideoWithRecommend(getContext(),model,resources,((SpecialDetailFragment) getParentFragment()).getAudioListModel(),0,false);
            }
		}
    }

    public void setResources(List<StoryListItemModel> resources) {
        this.resources = resources;
        onDataSetChanged();
    }


    @Override
    public void onHeaderActionClick(View v) {
        // Returns early on a null or empty list, because playback starts at resources.get(0).
        if (resources == null || resources.isEmpty()) {
            return;
        }
        if (getParentFragment() == null){
            return;
        }
        UMengEventUtils.onEvent("special_play_click");
        if (isFree) {
            handleAccessRestricted();
        } else {
            // Play-all always opens the audio player from the first item and then switches to loop
            // mode, if the manager instance exists.
            StoryNavigator.getInstance().openStoryAudio(getContext(), resources.get(0), resources,((SpecialDetailFragment) getParentFragment()).getAudioListModel());
            if (ListenManager.getInstance() != null){
                ListenManager.getInstance().setPlayMode(ListenManager.PlayMode.LOOP);
            }
        }


    }

    public void setAccessStatus(int accessStatus) {
        // A call made before the adapter exists is dropped completely and does not even update the
        // field. It must therefore come after initView.
        if (adapter == null){
            return;
        }
        this.accessStatus = accessStatus;
        adapter.setMode(accessStatus);
    }

    private void handleAccessRestricted(){
        // Status 1 shares through the parent. With 2 or more, a logged-out user is sent to login.
        // A logged-in user sees the resource popup for 4, and the charge popup for 2, 3 or
        // anything above 4.
        if (accessStatus == 1){
            // 分享
            ((SpecialDetailFragment) getParentFragment()).share();
        }else if (accessStatus >= 2){
            if (!ConfigManager.getInstance().isLoggedIn()) {
                StoryNavigator.getInstance().openLogin(getContext(),null);
            } else {
                if (accessStatus == 4) {
                    PopupManager.showResourcePopup(getContext());
                } else {
                    PopupManager.showChargePopup(getContext(),((SpecialDetailFragment) getParentFragment()).getAudioListModel());
                }
            }
        }
    }
}

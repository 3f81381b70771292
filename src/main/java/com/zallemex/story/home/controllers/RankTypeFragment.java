/*
 * Hosts three rank tabs (hot, special and new) for one rankType, swapping their child fragments
 * inside the R.id.fl_change container through a TabSwitcher. initData must run before initView: it
 * builds the fragment list that initView hands to the switcher and that selectTab measures.
 * rankType comes from the arguments, with the field as a fallback. Each tab click maps a view id
 * to index 0 to 2, marks the matching tab view as selected, switches the child and logs a
 * tab-click event.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.manager.TabSwitcher;

import java.util.ArrayList;

/**
 * 绘本跟有声故事的ui一样，所以可以公用
 */
public class RankTypeFragment extends BaseFragment implements View.OnClickListener{

    private TabSwitcher tabSwitcher;
    private ArrayList<Fragment> fragments;
    private ArrayList<View> tabViews;
    private int rankType;

    @Override
    protected void initView(ViewGroup group, Bundle savedInstanceState) {
        // The switcher receives the list built in initData. The list order defines the tab
        // indexes.
        tabSwitcher = new TabSwitcher(getChildFragmentManager(), R.id.fl_change,fragments);
        tabViews = new ArrayList<>();
        tabViews.add(mainView.findViewById(R.id.v_rank_hot));
        tabViews.add(mainView.findViewById(R.id.v_rank_special));
        tabViews.add(mainView.findViewById(R.id.v_rank_new));
        tabViews.get(0).setOnClickListener(this);
        tabViews.get(1).setOnClickListener(this);
        tabViews.get(2).setOnClickListener(this);
        // Opens on the hot tab. Whether a child is actually switched in here depends on the
        // switcher's starting getCurrentIndex, because selectTab returns early when the index
        // matches.
        selectTab(0);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            rankType = getArguments().getInt("rankType", rankType);
        }
        fragments = new ArrayList<>();
        // Index 0 is hot, 1 is special and 2 is new. This matches the order of the tab views added
        // in initView and the ids in onClick.
        fragments.add(HotBroadcastListFragment.newInstance(rankType,"hot"));
        fragments.add(RankListFragment.newInstance(rankType,"special"));
        fragments.add(RankListFragment.newInstance(rankType,"new"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.v_rank_hot:
                selectTab(0);
                break;
            case R.id.v_rank_special:
                selectTab(1);
                break;
            case R.id.v_rank_new:
                selectTab(2);
                break;
            default:
                break;
        }
    }

    private void selectTab(int position) {
        // An index past the end of the list is ignored and the tab views are left untouched.
        if (position > fragments.size() - 1) {
            return;
        }

        // The highlight is refreshed even when the index is already current, because the early
        // return comes after this loop.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }

        // Re-selecting the current tab stops here, so neither a switch nor an analytics event
        // happens.
        if (position == tabSwitcher.getCurrentIndex()) {
            return;
        }

        if (tabSwitcher != null) {
            // A failed switch is only logged. The event below is still sent.
            try {
                tabSwitcher.selectTab(position);
            } catch (Exception e) {
                timber.log.Timber.e(e.getLocalizedMessage());
            }
        }
        // rankType 1 logs under the audio event name and any other value under the book name. The
        // label is the hot-list name for index 0, the topic-list name for 1 and the new-list name
        // for anything else.
        if (rankType == 1){
            UMengEventUtils.onEvent("hot_audio_tab_click",position == 0 ? "热播榜" : (position == 1 ? "专题榜" : "新上榜"));
        }else{
            UMengEventUtils.onEvent("hot_book_tab_click",position == 0 ? "热播榜" : (position == 1 ? "专题榜" : "新上榜"));
        }
    }


    /**
     * rankType is assigned directly and also stored in the arguments, so initData can recover it
     * after the fragment is recreated.
     */
    public static RankTypeFragment newInstance(int rankType){
        RankTypeFragment fragment = new RankTypeFragment();
        fragment.rankType = rankType;
        Bundle args = new Bundle();
        args.putInt("rankType", rankType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_rank_type;
    }
}

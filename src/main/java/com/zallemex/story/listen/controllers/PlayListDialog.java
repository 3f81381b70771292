/*
 * Shows the listen queue as a full-width dialog docked at the bottom of the screen, with related
 * topics in a footer. The list is filled once from ListenManager's queue when the views are built
 * and scrolled to the playing index after layout. Tapping an entry either plays it through the
 * manager or, when the item reports free, goes to the audition or player flow; tapping a footer
 * topic opens that topic. Item and topic taps record analytics events and dismiss the dialog; the
 * close button and background also dismiss it, but the title does not.
 */
package com.zallemex.story.listen.controllers;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.listen.holder.PlayListFooterHolder;
import com.zallemex.story.listen.scroll.PlayListAdapter;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 当前列表对话框
 */
public class PlayListDialog extends DialogFragment implements View.OnClickListener,RecyclerQuickAdapter.OnItemClickListener {

    private View closeButton;

    private View titleView;

    private RecyclerView playListView;

    private PlayListAdapter listAdapter;

    private PlayListFooterHolder footerView;

    @Override
    public void onItemClick(View v, Object o, int position) {
        onPlayListItemClick(v, (StoryListItemModel) o, position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sizes the dialog window to full width and content height, anchored at the bottom with a
        // 0.6 dim and a slide-up animation; decor padding is zeroed so the content reaches the
        // screen edges.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.6f;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.popupWindowBottomShowAnim;
        window.setAttributes(params);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Adapter and footer are released only if initViews created them.
        if (listAdapter != null) {
            listAdapter.onDestroy();
        }
        if (footerView != null) {
            footerView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, combined with the dialog theme from resources.
        setStyle(0, R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mtd_fragment_play_list, container);
        initViews(root);
        return root;
    }

    private void initViews(View view) {
        playListView = (RecyclerView) view.findViewById(R.id.recycler_view);
        playListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        closeButton = view.findViewById(R.id.v_play_list_close);
        titleView = view.findViewById(R.id.v_play_list_title);

        View parentView = view.findViewById(R.id.v_play_list_parent);
        listAdapter = new PlayListAdapter(playListView);
        listAdapter.setOnItemClickListener(this);
        playListView.setAdapter(listAdapter);
        // The adapter is filled once from the manager's queue; nothing in this class refreshes it
        // while the dialog is open.
        listAdapter.replaceAll(ListenManager.getInstance().getQueue());

        // Inflated with the list as parent for layout params but not attached; the footer holder
        // owns this view.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.mtd_recyclerview_play_list_footer, playListView, false);
        footerView = new PlayListFooterHolder(getContext(), headerView);
        listAdapter.setFooterView(footerView);

        closeButton.setOnClickListener(this);
        parentView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        footerView.setItemClickListener((itemView, card, position) -> onThematicItemClick(itemView, card, position));
        footerView.showItems(ListenManager.getInstance().getRelatedStories());
        // Posted so the scroll happens after the list has been laid out with the queue.
        playListView.post(this::scrollToPlaying);
    }

    private void onThematicItemClick(View view, StoryCard storyCard, int position) {
        StoryNavigator.getInstance().openSpecialTopic(getContext(), storyCard.getId(), storyCard.getName());
        // Positions are reported 1-based, so the first topic is logged as "1".
        UMengEventUtils.onEvent("audio_player_thematic_recommend_click", "name", storyCard.getName(), "position", "" + (position + 1));
        dismiss();
    }

    private void scrollToPlaying() {
        playListView.scrollToPosition(ListenManager.getInstance().getQueueIndex());
    }

    public void onPlayListItemClick(View view, StoryListItemModel item, int position) {
        // Items whose isFree() is true are not started here: inside ListenActivity the current
        // unit id is posted on tag.audition.end, elsewhere the audio player opens with a flag
        // asking it to show a dialog.
        if (item.isFree()) {
            if (getContext() instanceof ListenActivity) {
                RxBus.get().post("tag.audition.end", ListenManager.getInstance().getCurrentUnitId());
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("intent.extra.need.show.dialog", true);
                StoryNavigator.getInstance().openAudioPlayer(getContext(), bundle);
            }
            UMengEventUtils.onEvent("audio_player_playlist_click", "锁定");
        } else {
            // A restored queue is unfixed first, so the chosen item starts once it is prepared.
            ListenManager.getInstance().setQueueFixed(false);
            ListenManager.getInstance().playAt(position);
            // An extra event is logged when the current unit's share status is 0.
            if (ListenManager.getInstance().getCurrentUnit() != null && ListenManager.getInstance().getCurrentUnit().getShareStatus() == 0) {
                UMengEventUtils.onEvent("audio_player_playlist_click", "试听");
            }
        }

        // Logged for every item tap, with the 1-based position.
        UMengEventUtils.onEvent("audio_player_playlist_operation_click",
          "name", item.getName(), "position", "" + (position + 1));
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // The close button logs before dismissing, the background parent dismisses without
        // logging, and the title is the only view that leaves the dialog open.
        if (v == closeButton) {
            UMengEventUtils.onEvent("audio_player_playlist_close_click");
        } else if (v == titleView) {
            // 什么也不用干，不关闭也行。
            return;
        }
        dismiss();

    }
}

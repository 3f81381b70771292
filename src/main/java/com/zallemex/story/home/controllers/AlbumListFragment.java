/*
 * Shows one album's entries as a vertical, spaced, pull-to-refresh list and starts playback when
 * an entry is tapped. The album id and name arrive in the argument bundle. initData stores them
 * before the lazily built AlbumPageDataProvider captures the id, and each data change copies the
 * provider's items into the AlbumAdapter. While the fragment is resumed it is registered on RxBus,
 * so a mobile-network play event can open a confirmation dialog. That dialog's continue button
 * enables cellular playback and restarts the current track through ListenService.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.controllers.PageListFragment;
import com.zallemex.story.application.AppSettings;
import com.zallemex.story.helpers.ToolBarHelper;
import com.zallemex.story.common.widget.SpacingItemDecoration;
import com.zallemex.story.common.widget.dialog.ConfirmDialog;
import com.zallemex.story.common.widget.dialog.DialogButton;
import com.zallemex.story.home.adapters.AlbumAdapter;
import com.zallemex.story.home.models.AlbumItem;
import com.zallemex.story.home.providers.AlbumPageDataProvider;
import com.zallemex.story.listen.service.ListenService;
import com.zallemex.story.manager.play.PlayManager;

/**
 * 专辑列表
 */
public class AlbumListFragment extends PageListFragment implements RecyclerQuickAdapter.OnItemClickListener {

    private AlbumAdapter albumAdapter;
    private AlbumPageDataProvider dataProvider;
    /**
     * Filled from the bundle keys "id" and "name"; each stays null when its key is absent.
     */
    protected String albumId, albumName;
    /**
     * Built on the first confirmation event and reused for later ones.
     */
    private ConfirmDialog confirmDialog;

    @Override
    public void onItemClick(View view, Object dataModel, int position) {
        // Throws ClassCastException if a row's model is not an AlbumItem.
        handleItemClick(view, (AlbumItem) dataModel, position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach this fragment only
        // while it is in the foreground; the check avoids a second registration when resume
        // repeats.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        // 专辑id
        albumId = bundle.getString("id", null);
        albumName = bundle.getString("name", null);
        setTitle(albumName);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(recyclerView);
            albumAdapter.setOnItemClickListener(this);
        }
        return albumAdapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            // The provider is cached, so it keeps whatever albumId held when it was first
            // requested; initData has to run before this for the real id to be used.
            dataProvider = new AlbumPageDataProvider(albumId);
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // Replaces the whole list rather than appending, so each load or refresh shows exactly the
        // provider's current items.
        albumAdapter.replaceAll(dataProvider.getItems());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected void initView(ViewGroup root, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setupMainToolBar();
        ToolBarHelper.apply(this);
    }

    @Override
    protected RecyclerView.g createItemDecoration() {
        return new SpacingItemDecoration(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    /**
     * Type 2 passes the id string straight to playAlbum, type 1 converts it to an int first, and
     * any other type does nothing.
     */
    public void handleItemClick(View view, AlbumItem data, int position) {
        if (data.getType() == 2) {
            PlayManager.getInstance().playAlbum(getContext(), data.getId(), data.getName());
        } else if (data.getType() == 1) {
            Integer id;
            try {
                // A null or non-numeric id such as "abc" lands in the catch and plays album 0
                // instead of crashing.
                id = Integer.valueOf(data.getId());
            } catch (Exception e) {
                id = 0;
            }
            PlayManager.getInstance().playAlbum(getContext(), id.intValue(), data.getName());
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.confirm.play.in.mobile")})
    public void showNetConfirm(String msg) {
        // The dialog and its two buttons are assembled only once; later events just show the same
        // instance again.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getContext());
            confirmDialog.setTitle(R.string.dialog_title_warm_prompt);
            confirmDialog.setMessage(R.string.play_with_cellular);
            confirmDialog.applyDefaults();
            confirmDialog.addButton(DialogButton.newButton(getContext()).build())
                    .addButton(
                    DialogButton.newButton()
                            .setText(getContext().getString(R.string.play_continue))
                            .setCallback(AlbumListFragment::playAfterConfirm).build());
        }
        confirmDialog.show();
    }

    private static void playAfterConfirm(DialogButton button) {
        // Stores the user's consent so playback over cellular data is allowed, then clears the
        // play source and replays the current index; being static, it holds no reference to the
        // fragment.
        AppSettings.getInstance().setPlayWithCellular(true);
        ListenService.getInstance().setPlaySource(null);// 取消播放源设置
        ListenService.getInstance().play(ListenService.getInstance().getPlayIndex());
    }
}

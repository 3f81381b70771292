/*
 * Shows a grid of baby-album templates that works in one of two modes, chosen by the "requestCode"
 * argument read in initData. When requestCode is 0, the page browses templates. It adds an album
 * header row and a toolbar menu that opens the user's album list, and tapping a template opens a
 * preview of a new album built from it. When requestCode is positive, the page picks a template.
 * Tapping one returns it to the calling activity as a result and finishes. Templates come from a
 * lazily created TemplateListRequest and are pushed into a lazily created ChooseTemplateAdapter
 * each time the data set changes.
 */
package com.zallemex.story.babyalbums.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.babyalbums.adapter.ChooseTemplateAdapter;
import com.zallemex.story.babyalbums.model.AlbumTemplate;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.request.TemplateListRequest;
import com.zallemex.story.babyalbums.util.AlbumSettings;
import com.zallemex.story.babyalbums.viewholder.AlbumHeaderViewHolder;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 宝宝相册模板列表页面, 也用于选择模板
 */
public class BabyAlbumTemplateFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener, ToolbarHelper.OnMenuItemClickListener {
    private TemplateListRequest dataProvider;
    private ChooseTemplateAdapter adapter;
    /**
     * Template to show as already selected; it is null when the arguments carry none, and then no
     * row is checked.
     */
    private AlbumTemplate template;
    /**
     * Number of grid columns; it starts at 3 and is replaced by the computed count in initView.
     */
    private int spanCount = 3;
    /**
     * 0 means browse mode and a positive value means pick mode; a missing argument defaults to 0.
     */
    private int requestCode = 0;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return createAdapter();
    }

    @Override
    public void onItemClick(View v, Object dataModel, int position) {
        onTemplateClick(v, (AlbumTemplate) dataModel, position);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        template = savedInstanceState.getParcelable("intent.extra.baby.album.template.model");
        requestCode = savedInstanceState.getInt("requestCode", 0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    /**
     * Creates the adapter only once, so getAdapter and initView always work on the same instance
     * and its header and click listener are set only once.
     */
    protected ChooseTemplateAdapter createAdapter() {
        if (adapter == null) {
            adapter = new ChooseTemplateAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected int getPullMode() {
        return 1;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new TemplateListRequest();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // The selection is set before the list is replaced, so the rows rebound by replaceAll
        // already see which template is checked.
        adapter.setSelectedTemplate(template);
        adapter.replaceAll(dataProvider.getTemplates());
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        mainView.setBackgroundColor(Color.WHITE);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        int padding10 = DensityUtils.dip2px(getContext(), 10);
        int padding12 = DensityUtils.dip2px(getContext(), 12);
        // The top padding is 0 in browse mode, so the header row sits flush with the top, and 12dp
        // in pick mode; clipToPadding false lets rows scroll through the padding.
        recyclerView.setPadding(padding10, requestCode == 0 ? 0 : padding12, padding10, padding12);
        recyclerView.setClipToPadding(false);
        // The column count comes from the screen width and a cell width given in dp by an integer
        // resource and converted to pixels.
        spanCount = AlbumSettings.computeColumnCount(getContext(), DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_113)));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With no adapter yet, no view type can be read, so this returns 0.
                if (adapter == null) {
                    return 0;
                } else {
                    int itemType = adapter.getItemViewType(position);
                    switch (itemType) {
                        // View types -1001 and -1002 take a whole row. With 3 columns they return
                        // span 3, while every other item returns 1 and fills one cell.
                        case -1001:
                        case -1002:
                            return spanCount;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        if (requestCode == 0) {
            createAdapter().setHeaderView(new AlbumHeaderViewHolder(getContext(), recyclerView));
        }
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        // A positive requestCode gives the pick title. Any other value, including a negative one,
        // gets the album title, but only 0 adds the menu.
        if (requestCode > 0) {
            setTitle(getString(R.string.choose_template));
        } else {
            setTitle(getString(R.string.baby_albums));
        }
        ToolbarHelper.setupFragmentToolbar(this);
        if (requestCode == 0) {
            ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_my_ablum_list, this);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new ListDividerDecoration(0, Color.WHITE);
    }

    public void onTemplateClick(View view, AlbumTemplate albumTemplate, int position) {
        UMengEventUtils.onEvent("baby_album_template_selection_click", albumTemplate.getName());
        // In pick mode the chosen template goes back under "selected.album.template", and
        // getContext() is used as the host activity to set the result and finish.
        if (requestCode > 0) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("selected.album.template", albumTemplate);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            getContext().setResult(Activity.RESULT_OK, intent);
            getContext().finish();
        } else {
            Bundle bundle = new Bundle();
            // In every other mode a fresh album from AlbumSettings gets this template and is
            // passed to the preview screen.
            BabyAlbum babyAlbum = AlbumSettings.createAlbumInfo();
            babyAlbum.setTemplate(albumTemplate);
            bundle.putParcelable("intent.extra.baby.album.model", babyAlbum);
            StoryNavigator.getInstance().openBabyAlbumPreview(getContext(), bundle, 0);
        }
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItem) {
        UMengEventUtils.onEvent("baby_my_album_click");
        StoryNavigator.getInstance().openBabyAlbumList(getContext(), null);
    }
}

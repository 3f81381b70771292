/*
 * Shows a pull-to-refresh list of teaching items below a recommendation header, with a day title
 * painted above the first item of each day and a share button in a scrolling toolbar.
 * TeachIndexProvider loads the page. onDataSetChanged then copies its items into the
 * AudioListAdapter and its info into the header holder. The inner SectionHeaderDecoration reads
 * the provider's day offsets to reserve space for the day titles and paint them. The share item
 * starts disabled, is enabled after a successful load and disabled again on failure, and sharing
 * builds its message from the same provider info.
 */
package com.zallemex.story.home.controllers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.helper.DateFormatHelper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.decoration.NavShareBar;
import com.zallemex.story.home.holder.MomRecommendHeaderHolder;
import com.zallemex.story.home.model.MomRecommendModel;
import com.zallemex.story.home.provider.TeachIndexProvider;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

import org.json.JSONObject;

/**
 * 按日期分组展示的资料列表，带分享菜单
 */
public class WikiSourceFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener, ToolbarHelper.OnMenuItemClickListener {
    /**
     * Created lazily by getAudioAdapter, so getAdapter, initView and onDataSetChanged all work on
     * one instance.
     */
    private AudioListAdapter adapter;
    /**
     * Built in initView and must exist before onDataSetChanged binds provider info into it.
     */
    private MomRecommendHeaderHolder headerView;
    /**
     * Created lazily by getPageDataProvider; other members read this field directly and treat null
     * as nothing loaded yet.
     */
    private TeachIndexProvider dataProvider;
    private NavShareBar navBar;
    /**
     * Created on the first share tap and reused for later ones.
     */
    private ShareDialog shareDialog;
    /**
     * Looked up from the nav toolbar in initView; it is null until then, which setShareEnabled
     * tolerates.
     */
    private MenuItemWrapper shareMenuItem;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getAudioAdapter();
    }

    /**
     * 获取适配器
     */
    protected AudioListAdapter getAudioAdapter() {
        if (adapter == null) {
            adapter = new AudioListAdapter(recyclerView, 99, 102);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new TeachIndexProvider();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        // Reads the dataProvider field directly rather than through getPageDataProvider, so it
        // relies on the provider already existing from the load that triggered it.
        getAudioAdapter().replaceAll(dataProvider.getTeachItems());
        headerView.bindHeader(dataProvider.getInfo());
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        // 初始化布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The decoration keys on adapter positions minus one, matching the header view placed at
        // position 0 just below.
        recyclerView.addItemDecoration(new SectionHeaderDecoration());

        headerView = new MomRecommendHeaderHolder(getContext(), recyclerView);
        View itemView = headerView.getItemView();
        itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), itemView.getPaddingRight(), 0);
        getAudioAdapter().setHeaderView(headerView);

        navBar = new NavShareBar(getContext(), recyclerView);
        ToolbarHelper.addMenuItems(navBar.getToolbar(), R.layout.mtd_menu_common_nav_share_btn, this);
        shareMenuItem = (MenuItemWrapper) navBar.getToolbar().findViewById(R.id.menu_share);
        // Share stays off until onSuccess turns it on after a load.
        setShareEnabled(false);
    }

    public void setShareEnabled(final boolean enabled) {
        // Called from initView and from the load callbacks; returns quietly if the menu item has
        // not been looked up yet.
        if (shareMenuItem == null) return;
        shareMenuItem.setEnabled(enabled);
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        if (data instanceof StoryListItemModel) {
            StoryListItemModel itemModel = ((StoryListItemModel) data);
            // Only item types 0 and 1 open a resource; other types and data that is not a
            // StoryListItemModel are ignored. The whole teach list goes to the navigator along
            // with the tapped item.
            if (itemModel.getType() == 1 || itemModel.getType() == 0) {
                UMengEventUtils.onEvent("wiki_source_list_click", String.valueOf(position));
                StoryNavigator.getInstance().openResource(getContext(), itemModel, dataProvider.getTeachItems());
            }
        }
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItem) {
        // The provider is null only before getPageDataProvider has run; the dialog is then built
        // once and kept for later taps.
        if (dataProvider == null) return;
        if (shareDialog == null) shareDialog = new ShareDialog(getContext());
        MomRecommendModel info = dataProvider.getInfo();
        ShareMessage shareMessage = new ShareMessage(info.getLink(), info.getTitle(), info.getDescription(), new MediaImage(info.getImageUrl()));
        // 设置分享类型
        shareMessage.setAppKey(info.getShareType());
        shareDialog.showShare(shareMessage);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // No activity means the fragment is detached, so the update is skipped; otherwise the
        // change to the menu view is posted to the UI thread.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(this::enableShare);
    }

    private void enableShare() {
        setShareEnabled(true);
    }

    @Override
    public void onFailure(Throwable e, int errorCode, String errorMessage, int tag, JSONObject headers) {
        super.onFailure(e, errorCode, errorMessage, tag, headers);
        if (getActivity() == null) return;
        getActivity().runOnUiThread(this::disableShare);
    }

    private void disableShare() {
        setShareEnabled(false);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        // navBar is released before the base class tears down, and the adapter only after it.
        if (navBar != null) navBar.release();
        super.onDestroy();
        if (adapter != null) adapter.onDestroy();
    }

    /**
     * 在每天的第一项上方绘制日期标题
     */
    class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
        /**
         * Reused for every measured date string instead of being allocated per header.
         */
        Rect bounds = new Rect();
        TextPaint textPaint;
        Paint linePaint;
        Paint bgPaint;
        Rect headerRect = new Rect();
        final int headerHeight;
        final int sidePadding;
        final int lineHeight;

        public SectionHeaderDecoration() {
            Resources resources = getResources();
            // Text size comes from an integer resource read as sp and converted to pixels;
            // headerHeight below uses the same pattern in dp.
            int titleSize = DensityUtils.sp2px(getContext(), getResources().getInteger(R.integer.integer_15));

            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            textPaint.setColor(0xff666666);
            textPaint.setTextSize(titleSize);
            textPaint.setTextAlign(Paint.Align.LEFT);

            headerHeight = DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_38));
            sidePadding = resources.getDimensionPixelSize(R.dimen.defaultLeftRightPadding);
            lineHeight = resources.getDimensionPixelSize(R.dimen.defaultSeparatorLineHeight);

            bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.defaultWindowBackgroundColor));
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setStrokeWidth(0);

            linePaint.setColor(ContextCompat.getColor(getContext(), R.color.defaultWindowBackgroundColor));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(lineHeight);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (dataProvider == null) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }
            final int position = parent.getChildAdapterPosition(view);
            // Adapter position 0 is the header view, so the list index is position - 1. A non-null
            // entry in the provider's day offsets marks that index as the first item of a day and
            // reserves headerHeight above it. Example: the item at adapter position 3 is looked up
            // under key 2. Other items leave outRect as passed in.
            final Long offset = dataProvider.getDayOffsets().get((long) (position - 1));
            if (offset != null) {
                outRect.top = headerHeight;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            if (dataProvider == null) return;
            final int childCount = parent.getChildCount();
            // The header background spans the parent's width between its left and right padding,
            // while the text is placed at sidePadding from the canvas edge.
            final int offset = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(child);
                final Long day = dataProvider.getDayOffsets().get((long) (position - 1));
                if (day != null) {
                    int top = child.getTop();

                    // The rectangle covers exactly the gap reserved by getItemOffsets, from
                    // headerHeight above the child's top down to it. It is painted in the window
                    // background colour, with a line of the same colour along the child's top
                    // edge.
                    headerRect.top = top - headerHeight;
                    headerRect.left = offset;
                    headerRect.right = right;
                    headerRect.bottom = top;
                    c.drawRect(headerRect, bgPaint);
                    c.drawLine(offset, top, right, top, linePaint);

                    // day is a Long, so the product is computed in long arithmetic. Day 2 gives 2
                    // x 86400 x 1000 = 172,800,000 ms, which is then shifted by
                    // DateFormatHelper.rawOffset before formatting.
                    final String type = DateFormatHelper.formatShortDate(day * 86400 * 1000 - DateFormatHelper.rawOffset);
                    textPaint.getTextBounds(type, 0, type.length(), bounds);
                    // The baseline sits at the header's vertical middle plus the text height. With
                    // headerHeight 114 px and a 30 px text box, textY = top - 114 + 57 + 30 = top
                    // - 27.
                    final int textY = top - headerHeight + headerHeight / 2 + bounds.height();
                    c.drawText(type, sidePadding, textY, textPaint);
                }
            }
        }
    }
}

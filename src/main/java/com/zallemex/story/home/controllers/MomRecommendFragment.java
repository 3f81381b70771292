/*
 * Shows a recommended-story list below a header and a share bar, with section titles drawn between
 * groups by an item decoration. A RecommendProvider feeds the page; when data changes,
 * onDataSetChanged fills the adapter and binds the header from the provider's recommend info. The
 * share menu item is disabled in initView, switched on after a successful load and off after a
 * failure, each time on the UI thread. Tapping share builds a ShareMessage from the recommend
 * info, and tapping a story opens it with the provider's items as the playlist.
 */
package com.zallemex.story.home.controllers;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.adapter.MomRecommendAdapter;
import com.zallemex.story.home.decoration.NavShareBar;
import com.zallemex.story.home.holder.MomRecommendHeaderHolder;
import com.zallemex.story.home.model.MomRecommendModel;
import com.zallemex.story.home.model.RecommendedStory;
import com.zallemex.story.home.provider.RecommendProvider;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @brief:     宝妈必听
 */
public class MomRecommendFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener, ToolbarHelper.OnMenuItemClickListener {

    /**
     * Created by getMomAdapter, first called from initView; onDataSetChanged and the header setup
     * use this same instance.
     */
    private MomRecommendAdapter adapter;
    /**
     * Created by getPageDataProvider; the decoration and the click handlers check it for null and
     * skip their work until it exists.
     */
    private RecommendProvider dataProvider;
    private MomRecommendHeaderHolder headerView;
    /**
     * Found in the share bar's toolbar in initView; setShareEnabled ignores calls while it is
     * still null.
     */
    private MenuItemWrapper shareMenuItem;
    private ShareDialog shareDialog;
    private NavShareBar shareBar;

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getMomAdapter();
    }

    protected MomRecommendAdapter getMomAdapter() {
        if (adapter == null) {
            adapter = new MomRecommendAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if (dataProvider == null) {
            dataProvider = new RecommendProvider();
        }
        return dataProvider;
    }

    /**
     * Load callbacks may arrive off the main thread, so the toggle is posted with runOnUiThread;
     * with no activity attached it is skipped.
     */
    @Override
    public void onSuccess() {
        super.onSuccess();
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::enableShare);
        }
    }

    private void enableShare() {
        setShareEnabled(true);
    }

    /**
     * Mirrors onSuccess: a failed load turns sharing off, again only while an activity is
     * attached.
     */
    @Override
    public void onFailure(Throwable e, int statusCode, String content, int duration, JSONObject extensionData) {
        super.onFailure(e, statusCode, content, duration, extensionData);
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::disableShare);
        }
    }

    private void disableShare() {
        setShareEnabled(false);
    }

    /**
     * Both fields used here are set before data arrives: adapter and headerView in initView,
     * dataProvider in getPageDataProvider.
     */
    @Override
    protected void onDataSetChanged() {
        adapter.replaceAll(dataProvider.getItems());
        headerView.bindHeader(dataProvider.getRecommendInfo());
    }

    @Override
    protected void initView(ViewGroup parent, Bundle savedInstanceState) {
        recyclerView = mainView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // 添加HeaderView
        headerView = new MomRecommendHeaderHolder(getContext(), recyclerView);
        // This call also creates the adapter, after recyclerView has been found just above, so the
        // adapter is bound to the real list view.
        getMomAdapter().setHeaderView(headerView);
        // 分享Bar
        shareBar = new NavShareBar(getContext(), recyclerView);
        // 分享菜单加入分享bar
        ToolbarHelper.addMenuItems(shareBar.getToolbar(), R.layout.mtd_menu_common_nav_share_btn, this);
        // 分享默认不可用
        shareMenuItem = shareBar.getToolbar().findViewById(R.id.menu_share);
        setShareEnabled(false);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // The decoration reads the provider's tab list by adapter position to reserve space and
        // draw section titles.
        return new SectionHeaderDecoration();
    }

    @Override
    protected boolean isSupportToolBar() {
        // No standard toolbar is used; the share bar's own toolbar carries the share menu instead.
        return false;
    }

    @Override
    public void onDestroy() {
        if (shareBar != null) {
            shareBar.release();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_mom_recommend;
    }

    /**
     * Does nothing before initView has found the menu item, so an early load callback is simply
     * ignored.
     */
    public void setShareEnabled(boolean enabled) {
        if (shareMenuItem == null) {
            return;
        }
        shareMenuItem.setEnabled(enabled);
    }

    /**
     * Any menu click from the share bar shares; the dialog is made once and reused. The message
     * takes link, title, description and image URL from the recommend info, and the info's type is
     * passed as the app key.
     */
    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItem) {
        // 点击分享按钮
        if (dataProvider == null) {
            return;
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext());
        }

        MomRecommendModel recommendModel = dataProvider.getRecommendInfo();

        ShareMessage info = new ShareMessage(recommendModel.getLink(), recommendModel.getTitle(), recommendModel.getDescription(),
                new MediaImage(recommendModel.getImageUrl()));
        info.setAppKey(recommendModel.getType());
        shareDialog.showShare(info);
    }

    @Override
    public void onItemClick(View view, Object model, int position) {
        // Clicks on any model that is not a RecommendedStory are ignored.
        if (!(model instanceof RecommendedStory)) {
            return;
        }

        RecommendedStory story = (RecommendedStory) model;

        // 点击列表资源
        ArrayList playlist = new ArrayList<>(dataProvider.getItems());
        StoryNavigator.getInstance().openResource(getContext(), story, playlist);
    }

    /**
     * Draws a grey section title above each row whose entry in the provider's tabs list is
     * non-empty. getItemOffsets reserves headerHeight above such rows and onDrawOver writes the
     * title inside that gap. Both index getTabs() by adapter position, so the list must have an
     * entry for each position they are asked about.
     */
    class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
        // 左侧文字起点位置
        final int leftPadding;
        // 文字距离Item距离
        final int textBaseline;
        // title高度
        final int headerHeight;
        // 绘制画笔
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Example: if the integer_20 resource gives 60 px after dip2px and the font's ascent is
         * -40 and descent 10, headerHeight is 60 + 50 = 110 px; with 12 px of padding from
         * integer_4, textBaseline is 12 + 10 = 22 px.
         */
        public SectionHeaderDecoration() {
            Resources res = getResources();
            // 绘制字体大小
            int textSize = DensityUtils.sp2px(getContext(), getResources().getInteger(R.integer.integer_15));
            // 绘制字体颜色
            textPaint.setColor(0xFF666666);
            // 字体大小
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // Ascent is negative above the baseline and descent positive below it, so descent
            // minus ascent is the full text height.
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // title高度
            headerHeight = DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_20)) + Math.abs(fm.descent - fm.ascent);
            // 文字间距
            int normalTextPadding = DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_4));
            // 左侧起点
            leftPadding = res.getDimensionPixelSize(R.dimen.defaultLeftRightPadding);
            // 文字移动位移修正
            textBaseline = normalTextPadding + Math.abs(fm.descent);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Without a provider, no row gets extra space.
            if (dataProvider == null) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }
            int position = parent.getChildAdapterPosition(view);
            // Rows whose tab title is null or empty keep the offsets outRect already held.
            if (!TextUtils.isEmpty(dataProvider.getTabs().get(position))) {
                // 如果是分类的首个position，则需要预留一个headerHeight的高度用于绘制分类名
                outRect.top = headerHeight;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }


        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            if (dataProvider == null) {
                return;
            }
            // Only attached children are visited, so titles are drawn just for rows on screen, and
            // drawing over the items keeps them on top.
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // 注意，这里的childView是实际显示的view，所以可能不会从0开始
                View childView = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(childView);
                String tabTitle = dataProvider.getTabs().get(position);
                if (!TextUtils.isEmpty(tabTitle)) {
                    // 在header的高度内的底部绘制文字
                    int baseline = childView.getTop() - textBaseline;
                    c.drawText(tabTitle, leftPadding, baseline, textPaint);
                }
            }
        }
    }
}

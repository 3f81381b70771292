/*
 * List of the newest resources for one category, with rows grouped by day. NewBookListProvider
 * supplies the items and two day indexes: getCumulativeDays maps the adapter position of each
 * day's first row to a day number, and getNewDays holds the days that carry a "new" badge. On
 * every layout and draw pass, NewTagDecoration reads both to reserve a gap above each day's first
 * row and to paint the date and badge into it. A bus event makes updateRedDot report
 * hasNewResources to the listener, and clearNewResources empties the badge set and stores the
 * provider's last dateline as the category's update time.
 */
package com.zallemex.story.home.controllers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.base.LoadingPtrFragment;
import com.zallemex.story.common.adapter.AudioListAdapter;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.helper.DateFormatHelper;
import com.zallemex.story.home.decoration.UpdateTimeTracker;
import com.zallemex.story.home.provider.NewBookListProvider;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.Set;

/**
 * 最新资源列表
 */

public class NewResourcesListFragment extends LoadingPtrFragment implements RecyclerQuickAdapter.OnItemClickListener  {
    private AudioListAdapter adapter;
    private NewBookListProvider provider;
    /**
     * 资源类型
     */
    private int category;
    /**
     * Optional. Without it updateRedDot does nothing.
     */
    private NewResourcesFragment.NewResourcesRedDotListener redDotListener;

    private static final String KEY_CATEGORY = "category";


    @Override
    public void onItemClick(View view, Object o, int position) {
        onResourceClick(view, (StoryListItemModel) o, position);
    }
    /**
     * 获取新实例
     */
    public static NewResourcesListFragment newInstance(int category){
        // The category is written both to the field and to the arguments. onCreate reads the
        // argument with the field as its default.
        NewResourcesListFragment fragment = new NewResourcesListFragment();
        fragment.category = category;
        Bundle args = new Bundle();
        args.putInt(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected RecyclerView.Adapter getAdapter() {
        return getAudioAdapter();
    }

    protected AudioListAdapter getAudioAdapter() {
        if(adapter == null) {
            adapter = new AudioListAdapter(recyclerView);
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        if(provider == null) {
            // Created once, with whatever value category holds at that moment.
            provider = new NewBookListProvider(category);
        }
        return provider;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the category is already in place for any setup that runs
        // inside the base class's onCreate.
        if (getArguments() != null) {
            category = getArguments().getInt(KEY_CATEGORY, category);
        }
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. Without it, invalidateNewResourcesRedDot never
        // receives its bus tag.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister(this);
        if(adapter != null) {
            adapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onDataSetChanged() {
        getAudioAdapter().replaceAll(provider.getItems());
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The day headers are added here, and the row divider comes separately from
        // createItemDecoration.
        recyclerView.addItemDecoration(new NewTagDecoration());
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new ListDividerDecoration(getContext());
    }

    public void onResourceClick(View view, StoryListItemModel item, int position) {
        // The whole provider list is passed along with the clicked item, so the navigator gets its
        // siblings as well.
        StoryNavigator.getInstance().openResource(getContext(), item, provider.getItems());
    }

    @Subscribe(tags = @Tag("tag.new.resources.red.dot.invalidate"))
    @Keep
    public void invalidateNewResourcesRedDot(Bundle bundle) {
        updateRedDot();
    }

    void updateRedDot() {
        if (redDotListener != null) {
            redDotListener.onRedDotChanged(this, hasNewResources());
        }
    }

    boolean hasNewResources() {
        // Decided by the update time UpdateTimeTracker stores for this category, not by the items
        // currently loaded.
        return UpdateTimeTracker.hasNewForType(category);
    }
    /**
     * 重置新资源
     */
    void clearNewResources() {
        // There is nothing to reset before the provider exists.
        if (provider == null) return;
        // 清除角标
        provider.getNewDays().clear();
        // 更新时间
        UpdateTimeTracker.setLastUpdateByType(category,provider.getLastDateline());
    }
    /**
     * 设置红色标记监听器
     */
    public void setRedDotListener(NewResourcesFragment.NewResourcesRedDotListener listener) {
        this.redDotListener = listener;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_common_pull_to_refresh_recyclerview;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }


    /**
     * An inner class, so it can read the fragment's provider and resources. Its paints and rects
     * are created once and reused for every visible child on each draw.
     */
    class NewTagDecoration extends RecyclerView.ItemDecoration {

        /** 日期文本 */
        Rect textBounds = new Rect();
        /** 背景画笔 */
        Paint bgPaint;
        /** 日期文本画笔 */
        TextPaint textPaint;
        /** 新增图标画笔 */
        Paint bitmapPaint;
        /** 背景分割线画笔 */
        Paint linePaint;

        /** 日期上方空白 */
        final int topOffset;
        /** 日期左侧空白 */
        final int leftPadding;
        /** 分割线高度 */
        final int lineHeight;
        /** 日期与角标间隙 */
        final int iconMargin;
        /** 新增图标 */
        final Bitmap newTagIcon;
        /** 新增图标源矩形 */
        final Rect iconSrcRect = new Rect();
        /** 新增图标目标矩形 */
        Rect iconDstRect = new Rect();


        /**
         * 初始化画笔和尺寸
         */
        public NewTagDecoration() {

            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            Resources resources = getResources();


            // Text size and gaps come from integer resources converted with sp2px or dip2px, so
            // they scale with the device's density and font scale.
            int tSize = DensityUtils.sp2px(getContext(), getResources().getInteger(R.integer.integer_14));
            textPaint.setColor(0xFF999999);
            textPaint.setTextSize(tSize);
            textPaint.setTextAlign(Paint.Align.LEFT);

            topOffset = DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_28));
            leftPadding = resources.getDimensionPixelSize(R.dimen.defaultLeftRightPadding);
            lineHeight = resources.getDimensionPixelSize(R.dimen.defaultSeparatorLineHeight);
            iconMargin = DensityUtils.dip2px(getContext(), getResources().getInteger(R.integer.integer_8));

            // The background fill and the separator line use the same colour resource.
            bgPaint.setColor(ContextCompat.getColor(getContext(), R.color.bai_ffffff));
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setStrokeWidth(0);

            bitmapPaint.setFilterBitmap(true);

            linePaint.setColor(ContextCompat.getColor(getContext(), R.color.bai_ffffff));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(lineHeight);

            // Decoded once per decoration. The source rect below covers the whole bitmap.
            newTagIcon = BitmapFactory.decodeResource(NewResourcesListFragment.this.getResources(), R.mipmap.mtd_png_new_resources_new_tag);
            iconSrcRect.left = 0;
            iconSrcRect.top = 0;
            iconSrcRect.right = newTagIcon.getWidth();
            iconSrcRect.bottom = newTagIcon.getHeight();
        }

        /**
         * 偏移日期所在的cell
         * @param outRect Contains the number of pixels that the RecyclerView's edges should be offset
         * @param view The ItemView for which the offsets should be calculate
         * @param parent RecyclerView this ItemDecoration is decorating
         * @param state The current state of RecyclerView
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (provider == null) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }

            // Only positions that have an entry in getCumulativeDays, meaning the first row of
            // each day, get the topOffset gap. All other rows keep the default empty offsets.
            int position = parent.getChildAdapterPosition(view);
            // 将每天的第一个item的顶部空出来，作为text显示空间
            if (provider.getCumulativeDays().get(position) != null) {
                outRect.top = topOffset;
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        }

        /**
         * 绘制分割线、日期文本和新增图标
         *
         * @param canvas   The canvas onto which to draw.
         * @param parent   The RecyclerView this ItemOffsetsDecoration is  drawing into.
         * @param state    The current state of RecyclerView.
         */
        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Runs after the children are drawn, so the headers paint over the gaps that
            // getItemOffsets reserved.
            super.onDrawOver(canvas, parent, state);
            if (provider == null) return;

            // Only attached children are visited, so a header is drawn only when its day's first
            // row is on screen.
            int childCount = parent.getChildCount();
            int bgLeft = parent.getPaddingLeft();
            int bgRight = parent.getWidth() - parent.getPaddingRight();

            for (int i = 0 ; i < childCount ; i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                LongSparseArray<Long> cumulativeDays = provider.getCumulativeDays();
                Set<Long> newDays = provider.getNewDays();
                Long cumulativeDay = cumulativeDays.get(position);
                if (cumulativeDay == null) continue; // 不显示日期的item

                // 绘制背景和下边分割线
                int lineTop = child.getTop();
                // iconDstRect first serves as the background rectangle, which spans the gap from
                // lineTop - topOffset up to lineTop. Further down it is reshaped for the badge.
                iconDstRect.top = lineTop - topOffset;
                iconDstRect.left = bgLeft;
                iconDstRect.right = bgRight;
                iconDstRect.bottom = lineTop;
                canvas.drawRect(iconDstRect, bgPaint);
                canvas.drawLine(bgLeft, lineTop, bgRight, lineTop, linePaint);

                // 绘制日期文本
                String date = DateFormatHelper.formatShortDate(cumulativeDay * 86400 * 1000 - DateFormatHelper.rawOffset);
                textPaint.getTextBounds(date, 0, date.length(), textBounds);
                // Centres the text vertically in the gap. For example, with topOffset 84 and a
                // text height of 30, the baseline is lineTop - 84 + 57, which is lineTop - 27.
                int baseLine = lineTop - topOffset + (topOffset + textBounds.height()) / 2;
                canvas.drawText(date, leftPadding, baseLine, textPaint);

                // 如果当天有新资源，则绘制新增角标
                if (!newDays.contains(cumulativeDay))  continue;

                // Inset that centres the bitmap in the gap. With a gap of 84 and an icon of 40,
                // offsetV is 22 and the rect runs from lineTop - 62 to lineTop - 22. If the icon
                // is taller than the gap, offsetV is negative and the rect grows past the gap.
                int offsetV = (iconDstRect.height() - newTagIcon.getHeight()) / 2;
                iconDstRect.top += offsetV;
                iconDstRect.bottom -= offsetV;
                // Placed just right of the measured date text plus iconMargin, and exactly as wide
                // as the bitmap.
                iconDstRect.left = leftPadding + textBounds.width() + iconMargin;
                iconDstRect.right = iconDstRect.left + newTagIcon.getWidth();

                canvas.drawBitmap(newTagIcon, iconSrcRect, iconDstRect, bitmapPaint);
            }
        }

    }
}

/*
 * Shows a titled section of BookItems whose grid shape depends on the item count, and opens the
 * tapped item. Both decorations are built once in initView. bindData swaps between them and makes
 * a new layout manager on each bind. Taps route by charge value and log the same two events as the
 * privilege section.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.decoration.AlternateSpacingDecoration;
import com.zallemex.story.home.decoration.GridSpacingDecoration;
import com.zallemex.story.home.model.BookItem;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.adapter.HomeHeaderAdapter;
import com.zallemex.story.mycenter.pay.SectionModel;

public class VipSectionHolder extends RecyclerQuickViewHolder implements RecyclerQuickAdapter.OnItemClickListener {

    private TextView sectionTitle;
    private RecyclerView sectionRecycler;
    private HomeHeaderAdapter sectionAdapter;
    /**
     * Kept as fields so bindData can remove the exact instance it added on an earlier bind.
     */
    private GridSpacingDecoration gridDecoration;
    private AlternateSpacingDecoration headerDecoration;

    public VipSectionHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        sectionTitle = (TextView) findViewById(R.id.tv_title);
        sectionRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        sectionAdapter = new HomeHeaderAdapter(sectionRecycler);
        sectionRecycler.setAdapter(sectionAdapter);
        sectionAdapter.setOnItemClickListener(this);
        gridDecoration = new GridSpacingDecoration(getContext());
        // Used only for odd item counts, where the first card spans the full row.
        headerDecoration = new AlternateSpacingDecoration(getContext());
    }

    /**
     * 绑定数据，区分双数和单数；
     * 数据为单数时，第一个卡片占满一行
     */
    public void bindData(SectionModel model) {
        sectionTitle.setText(model.getTitle());
        // Both are removed before one is added, so a recycled holder never carries two decorations
        // or a duplicate of the same one.
        sectionRecycler.removeItemDecoration(gridDecoration);
        sectionRecycler.removeItemDecoration(headerDecoration);
        // Example: 4 items fill two rows of two. 5 items take the odd branch, where the first
        // spans both columns and the other 4 sit in pairs below.
        if (model.getItems().size() % 2 == 0) {
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            sectionRecycler.addItemDecoration(gridDecoration);
            sectionRecycler.setLayoutManager(manager);
        } else {
            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
            // Position 0 takes both of the two spans, and every later position takes one.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0) {
                        return 2;
                    }
                    return 1;
                }
            });
            sectionRecycler.addItemDecoration(headerDecoration);
            sectionRecycler.setLayoutManager(manager);
        }
        // The items are replaced only after the layout manager and decoration for this count are
        // in place.
        sectionAdapter.replaceAll(model.getItems());
    }

    @Override
    public void onItemClick(View view, Object o, int i) {
        BookItem bookItem = (BookItem) o;
        int special = bookItem.getCharge();
        // Same routing as VipPrivilegeSectionHolder: a non-zero charge opens a special topic by
        // id, and zero opens by item type.
        if (special != 0) {
            StoryNavigator.getInstance().openSpecialTopicById(getContext(), bookItem.getId(), bookItem.getName());
        } else {
            StoryNavigator.getInstance().openByType(getContext(), bookItem.getId(),
                    bookItem.getItemType(), bookItem.getName(), "", false, "", "", false);
        }
        //vip_page_thematic_click	VIP页内容区专题点击	专题名
        UMengEventUtils.onEvent("vip_page_thematic_click", bookItem.getName());
        //vip_page_recommended_card_insertion_click	vip页推荐卡片后插入	卡片名
        UMengEventUtils.onEvent("vip_page_recommended_card_insertion_click", sectionTitle.getText().toString());
    }
}

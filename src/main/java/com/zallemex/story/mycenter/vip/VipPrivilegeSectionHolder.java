/*
 * Shows a titled two-column grid of BookItems inside a VIP page row and opens the tapped item.
 * initView builds the grid once, so bindData only swaps the title and items while layout and
 * spacing stay fixed. onItemClick routes by the charge value and logs two analytics events.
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
import com.zallemex.story.home.decoration.GridSpacingDecoration;
import com.zallemex.story.home.model.BookItem;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.adapter.HomeHeaderAdapter;
import com.zallemex.story.mycenter.pay.SectionHolderModel;

public class VipPrivilegeSectionHolder extends RecyclerQuickViewHolder implements RecyclerQuickAdapter.OnItemClickListener {

    private TextView sectionTitle;
    private RecyclerView sectionRecycler;
    private HomeHeaderAdapter sectionAdapter;

    public VipPrivilegeSectionHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        sectionTitle = (TextView) findViewById(R.id.tv_title);
        sectionRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // The spacing decoration is added only once here, so rebinding never stacks duplicates.
        sectionRecycler.addItemDecoration(new GridSpacingDecoration(getContext()));
        sectionRecycler.setLayoutManager(manager);
        // Passes 1 as a second argument to HomeHeaderAdapter, unlike VipSectionHolder, which uses
        // the one-argument constructor.
        sectionAdapter = new HomeHeaderAdapter(sectionRecycler, 1);
        sectionRecycler.setAdapter(sectionAdapter);
        sectionAdapter.setOnItemClickListener(this);
    }

    public void bindData(SectionHolderModel model) {
        sectionTitle.setText(model.getTitle());
        sectionAdapter.replaceAll(model.getItems());
    }

    @Override
    public void onItemClick(View view, Object o, int i) {
        // Items are cast to BookItem, so the adapter must hold only that type.
        BookItem bookItem = (BookItem) o;
        int special = bookItem.getCharge();
        // A non-zero charge opens the item as a special topic by id. Zero opens it by its item
        // type, with empty strings and false for the remaining arguments.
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

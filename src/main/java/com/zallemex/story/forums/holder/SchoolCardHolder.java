/*
 * Card that shows a StoryGroupModel as a header above a grid of its stories drawn by
 * ResourceGridAdapter. bind sets the title, picks the VIP logo or the plain logo line from the
 * charge level, shows the more arrow only when more equals 1 and hands the story list to the grid.
 * Header taps and grid taps both read the group kept in cardGroup. The header navigates only when
 * the arrow is visible, while grid taps route by group type and the story's free flag, then log
 * analytics events.
 */
package com.zallemex.story.forums.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryGroupModel;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.forums.adapter.ResourceGridAdapter;
import com.zallemex.story.home.widget.SimpleGridView;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 故事学校插卡
 */

public class SchoolCardHolder extends RecyclerQuickViewHolder implements View.OnClickListener, SimpleGridView.OnItemClickListener {
    private SimpleGridView gridView;
    private ResourceGridAdapter gridAdapter;
    private ImageView logoImage;
    private ImageView logoLineImage;
    private TextView titleView;
    private ImageView moreImage;
    private StoryGroupModel cardGroup;
    private View headerView;

    public SchoolCardHolder(Context carnival, View itemView) {
        super(carnival, itemView);
    }

    @Override
    protected void initView() {
        gridView = (SimpleGridView) findViewById(R.id.grid_view);
        gridAdapter = new ResourceGridAdapter(getContext());
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        logoImage = (ImageView) findViewById(R.id.iv_header_logo);
        logoLineImage = (ImageView) findViewById(R.id.iv_header_logo_line);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        moreImage = (ImageView) findViewById(R.id.iv_header_more);
        headerView = findViewById(R.id.rl_list_item_header);
        headerView.setOnClickListener(this);
    }

    public void bind(StoryGroupModel model) {
        cardGroup = model;
        titleView.setText(model.getName());
        // Charge 2 or above counts as paid and shows the VIP icon; 0 or 1 shows only the logo
        // line. The same threshold picks the paid or non-paid label in onItemClick.
        if (model.getCharge() >= 2) {
            setVisible(logoImage, true);
            setVisible(logoLineImage, false);
            setImageResource(logoImage, R.mipmap.mtd_png_vip_icon);
        } else {
            setVisible(logoImage, false);
            setVisible(logoLineImage, true);
        }

        if (model.getMore() == 1) {
            moreImage.setVisibility(View.VISIBLE);
        } else {
            moreImage.setVisibility(View.GONE);
        }
        gridAdapter.setItems(model.getStoryList());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_list_item_header:
                // Arrow visibility, set in bind from getMore, is the gate: with more other than 1
                // the header tap opens nothing and logs nothing.
                if (moreImage.getVisibility() == View.VISIBLE) {
                    StoryNavigator.getInstance().openByType(getContext(),cardGroup.getGroupId(), cardGroup.getType(),
                            cardGroup.getName(), null, false, "", cardGroup.getImageUrl(),false);
                    UMengEventUtils.onEvent("school_classify_more_click", cardGroup.getName());
                }
                break;
        }
    }

    @Override
    public void onItemClick(SimpleGridView view, View girdView, int position) {
        // A position beyond the bound story list is ignored, and no event is logged for it.
        if (position < cardGroup.getStoryList().size()) {
            StoryListItemModel model = cardGroup.getStoryList().get(position);

            // Type 28 groups open the tapped story with the whole list as context; the event
            // reports a 1-based position, so position 0 is logged as 1.
            if (cardGroup.getType() == 28) {
                StoryNavigator.getInstance().openResource(getContext(), model, cardGroup.getStoryList());
                UMengEventUtils.onEvent("school_today_click", "name", model.getName(), "position", "" + (position + 1));

            } else {
                // Free items open the group's special topic rather than the single story. Paid
                // items open the story as video with an AudioListUnitModel built from the group's
                // id, name, charge, type and charge extension, and the group's page is passed
                // along.
                if (model.isFree()) {
                    StoryNavigator.getInstance().openSpecialTopic(getContext(),cardGroup.getGroupId(),cardGroup.getName());
                } else {

                    AudioListUnitModel unitModel = new AudioListUnitModel();
                    unitModel.setId(cardGroup.getGroupId());
                    unitModel.setName(cardGroup.getName());
                    unitModel.setCharge(cardGroup.getCharge());
                    unitModel.setType(cardGroup.getType());
                    unitModel.setChargeExtModel(cardGroup.getChargeExt());
                    unitModel.setLoadChargeExt(true);
                    StoryNavigator.getInstance().openVideoWithRecommend(getContext(), model, cardGroup.getStoryList(), unitModel, cardGroup.getPage(), true);
                }

            }

            // These events fire for every tap within range, whichever branch ran above.
            if (cardGroup.getCharge() >= 2) {
                UMengEventUtils.onEvent("school_payment_type_and_free_type_click", "付费");
            } else {
                UMengEventUtils.onEvent("school_payment_type_and_free_type_click", "非付费");
            }

            UMengEventUtils.onEvent("school_card_topic_click", cardGroup.getName());
            UMengEventUtils.onEvent("school_recommended_card_type_click", cardGroup.getType() == 28 ? "今日推荐" : "视频插卡");
        }
    }
}

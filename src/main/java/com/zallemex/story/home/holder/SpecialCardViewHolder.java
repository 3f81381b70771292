/*
 * Shows a story group as a card: a header with title, VIP logo or divider line, and a more button,
 * above a grid of the group's first few stories. mode is set through the chainable setMode before
 * binding; it picks how many stories show (3 for mode 0, 6 for mode 1) and which analytics events
 * fire. Clicking the header opens the full group only while the more button is visible. Clicking a
 * grid cell opens either the special topic or an audio or book player seeded with the whole story
 * list. onViewRecycled clears the logo image and the stored model.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryGroupModel;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.adapter.ResourceGridAdapter;
import com.zallemex.story.home.widget.SimpleGridView;
import com.zallemex.story.manager.router.StoryNavigator;

public class SpecialCardViewHolder extends RecyclerQuickViewHolder implements View.OnClickListener, SimpleGridView.OnItemClickListener {
    protected View headerView;
    protected TextView titleView;
    protected ImageView logoView;
    protected ImageView lineView;
    protected ImageView moreView;
    protected SimpleGridView gridView;
    protected ResourceGridAdapter cardAdapter;
    protected StoryGroupModel model;
    protected int specialId;
    /**
     * Defaults to 0; any value other than 0 or 1 leaves the grid's items untouched in bindData.
     */
    private int mode = 0;

    public SpecialCardViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void initView() {
        gridView = (SimpleGridView) findViewById(R.id.gv_common_story);

        headerView = findViewById(R.id.rl_common_story_list_header);
        titleView = (TextView) findViewById(R.id.tv_common_story_list_header_title);
        logoView = (ImageView) findViewById(R.id.iv_common_story_list_header_logo);
        lineView = (ImageView) findViewById(R.id.iv_common_story_list_header_line);
        moreView = (ImageView) findViewById(R.id.btn_common_story_list_header_more);

        headerView.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    public void bindData(StoryGroupModel model) {
        this.model = model;
        titleView.setText(model.getName());

        titleView.setText(model.getName());
        // A charge of 2 or more is treated as paid, so the VIP logo replaces the divider line. The
        // same threshold chooses the paid or non-paid label logged in onItemClick.
        if (model.getCharge() >= 2) {
            setVisible(logoView, true);
            setVisible(lineView, false);
            setImageResource(logoView, R.mipmap.mtd_png_vip_icon);
        } else {

            setVisible(logoView, false);
            setVisible(lineView, true);
        }

        if (mode == 0) {
            // With 5 stories, mode 0 shows 3 and mode 1 shows all 5; with 8 stories, mode 1 shows
            // 6.
            cardAdapter.setItems(model.getStoryList().size() > 3 ? model.getStoryList().subList(0, 3) : model.getStoryList());
        } else if (mode == 1) {
            cardAdapter.setItems(model.getStoryList().size() < 6 ? model.getStoryList() : model.getStoryList().subList(0, 6));
        }

        // The more button shows only when getMore() is 1. onClick reads this visibility to decide
        // whether the header does anything.
        moreView.setVisibility(model.getMore() == 1 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_common_story_list_header) {
            // With no more button, a header tap is ignored.
            if (moreView.getVisibility() == View.GONE) {
                return;
            }

            if (mode == 0) {
                UMengEventUtils.onEvent("home_card_more_click", model.getName());
                UMengEventUtils.onEvent("index_special_name_click",String.valueOf(specialId));
            }

            StoryNavigator.getInstance().openByType(getContext(), model.getGroupId(), model.getType(),
                    model.getName(), null, false, null, null, false);
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Clearing the logo stops a pending image load from landing on this view after it is
        // reused for another card.
        Glide.clear(logoView);
        model = null;
    }

    @Override
    public void onItemClick(SimpleGridView gridView, View itemView, int itemPosition) {
        // itemPosition indexes the full story list; it matches the tapped cell because the grid
        // shows a leading slice of that same list.
        StoryListItemModel storyModel = model.getStoryList().get(itemPosition);
        if (mode == 0) {
            UMengEventUtils.onEvent("home_card_special_click", model.getName());
            UMengEventUtils.onEvent("home_card_click", storyModel.getName());
            UMengEventUtils.onEvent("index_special_source_name_click",String.valueOf(itemPosition+1));
        } else if (mode == 1) {
            UMengEventUtils.onEvent("school_card_topic_click", model.getName());
            UMengEventUtils.onEvent("school_recommended_card_type_click",storyModel.getType() == 0 ? "绘本插卡" : "音频插卡");
        }

        if (storyModel.isFree()) {
            StoryNavigator.getInstance().openSpecialTopic(getContext(), model.getGroupId(), model.getName());
        } else {
            // Builds the list model handed to the player: group id, name, charge, type and charge
            // extension data, with charge extension loading turned on.
            AudioListUnitModel audioModel = new AudioListUnitModel();
            audioModel.setId(model.getGroupId());
            audioModel.setName(model.getName());
            audioModel.setCharge(model.getCharge());
            audioModel.setType(model.getType());
            audioModel.setChargeExtModel(model.getChargeExt());
            audioModel.setLoadChargeExt(true);

            // Type 1 opens the story audio player and type 0 the book player; any other type opens
            // nothing.
            if (storyModel.getType() == 1) {
                StoryNavigator.getInstance().openStoryAudio(getContext(), storyModel, model.getStoryList(), audioModel);
            } else if (storyModel.getType() == 0) {
                StoryNavigator.getInstance().openBookAudio(getContext(), storyModel, model.getStoryList(), audioModel);
            }
        }

        //付费类型和试听类型点击
        if(model.getCharge() >= 2){
            UMengEventUtils.onEvent("school_payment_type_and_free_type_click","付费");
        }else{
            UMengEventUtils.onEvent("school_payment_type_and_free_type_click","非付费");
        }
    }

    public SpecialCardViewHolder setMode(int mode) {
        this.mode = mode;
        return this;
    }

}

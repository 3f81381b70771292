/*
 * Card with a title and four image slots, each showing one of the first four stories of a
 * StoryGroupModel. bind keeps the group in cardGroup and fills the slots, using loadAdImage for
 * real stories and the placeholder for slots past the end of the list. A click on a slot looks the
 * story up again in cardGroup by slot index. When that story exists, openCard logs an analytics
 * event and routes by the story's category type, so clicks always act on the list kept by the last
 * bind.
 */
package com.zallemex.story.forums.holder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryGroupModel;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.holder.BaseImageHolder;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;

/**
 * 学习插卡
 */

public class LearningCardHolder extends BaseImageHolder implements View.OnClickListener {

    private TextView titleView;
    private ImageView adImage1;
    private ImageView adImage2;
    private ImageView adImage3;
    private ImageView adImage4;

    /**
     * Last bound group; onClick reads its story list, so bind must have run before any slot is
     * tapped.
     */
    StoryGroupModel cardGroup;

    public LearningCardHolder(Context carnival, View itemView) {
        super(carnival, itemView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_learning_insert_card_header_title);
        adImage1 = (ImageView) findViewById(R.id.iv_learning_insert_card_ad1);
        adImage2 = (ImageView) findViewById(R.id.iv_learning_insert_card_ad2);
        adImage3 = (ImageView) findViewById(R.id.iv_learning_insert_card_ad3);
        adImage4 = (ImageView) findViewById(R.id.iv_learning_insert_card_ad4);
        // All four slots share this holder as listener; onClick tells them apart by view id.
        adImage1.setOnClickListener(this);
        adImage2.setOnClickListener(this);
        adImage3.setOnClickListener(this);
        adImage4.setOnClickListener(this);
    }

    public void bind(StoryGroupModel model) {
        cardGroup = model;
        titleView.setText(model.getName());
        // Any exception while filling the slots, such as a null story list, is caught and printed,
        // and slots not yet reached keep whatever they showed before.
        try {
            // Empty slots get the placeholder. Sizes of 4 or more fill all four slots from the
            // first four stories.
            switch (model.getStoryList().size()) {
                case 0:
                    adImage1.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    adImage2.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    adImage3.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    adImage4.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    break;
                case 1:
                    loadAdImage(model.getStoryList().get(0), adImage1);
                    adImage2.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    adImage3.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    adImage4.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    break;
                case 2:
                    loadAdImage(model.getStoryList().get(0), adImage1);
                    loadAdImage(model.getStoryList().get(1), adImage2);
                    adImage3.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    adImage4.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    break;
                case 3:
                    loadAdImage(model.getStoryList().get(0), adImage1);
                    loadAdImage(model.getStoryList().get(1), adImage2);
                    loadAdImage(model.getStoryList().get(2), adImage3);
                    adImage4.setImageResource(R.drawable.mtd_patch_imageview_placeholder);
                    break;
                case 4:
                default:
                    loadAdImage(model.getStoryList().get(0), adImage1);
                    loadAdImage(model.getStoryList().get(1), adImage2);
                    loadAdImage(model.getStoryList().get(2), adImage3);
                    loadAdImage(model.getStoryList().get(3), adImage4);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Slot images are not cleared on recycle; the next bind sets all four again.
     */
    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_learning_insert_card_ad1:
                // The size checks make a tap on a placeholder slot do nothing; for example, with
                // two stories, taps on slots 3 and 4 are ignored.
                if (cardGroup.getStoryList().size() >= 1) {
                    openCard(cardGroup.getStoryList().get(0));
                }
                break;
            case R.id.iv_learning_insert_card_ad2:
                if (cardGroup.getStoryList().size() >= 2) {
                    openCard(cardGroup.getStoryList().get(1));
                }
                break;
            case R.id.iv_learning_insert_card_ad3:
                if (cardGroup.getStoryList().size() >= 3) {
                    openCard(cardGroup.getStoryList().get(2));
                }
                break;
            case R.id.iv_learning_insert_card_ad4:
                if (cardGroup.getStoryList().size() >= 4) {
                    openCard(cardGroup.getStoryList().get(3));
                }
                break;
        }
    }

    /**
     * The analytics event is logged before routing, so it fires even for a category type outside 1
     * to 4, which opens nothing.
     */
    private void openCard(StoryListItemModel model) {
        UMengEventUtils.onEvent("boutique_school_click", model.getName());
        switch (model.getCategoryType()) {
            case 1:
                StoryNavigator.getInstance().openSpecialTopic(getContext(), model.getResourceId(), model.getName());
                break;
            case 2:
                // Category type 2 needs a numeric resource id; Integer.parseInt throws
                // NumberFormatException otherwise, and nothing in this method catches it.
                StoryNavigator.getInstance().openCategory(getContext(), Integer.parseInt(model.getResourceId()), model.getName());
                break;
            case 3:
                // Type 3 opens the story's URL in a web view with an empty title and client
                // refresh turned off.
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.webview.title", "");
                bundle.putString("intent.extra.webview.url", model.getUrl());
                bundle.putBoolean("intent.extra.webview.client.refresh", false);
                StoryNavigator.getInstance().openWebView(getContext(), bundle, new int[0]);
                break;
            case 4:
                // Type 4 opens the resource with a one-item list that holds only this model.
                ArrayList<StoryListItemModel> list = new ArrayList<StoryListItemModel>();
                list.add(model);
                StoryNavigator.getInstance().openResource(getContext(), model, list);
                break;
        }
    }

    /**
     * A non-empty GIF URL wins and goes through loadImage; otherwise the static image URL goes
     * through setImageUrl. Both use the same placeholder.
     */
    private void loadAdImage(StoryListItemModel model, ImageView view) {
        if (TextUtils.isEmpty(model.getGifUrl())) {
            setImageUrl(view, model.getImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
        } else {
            loadImage(view, model.getGifUrl(), R.drawable.mtd_patch_imageview_placeholder);
        }

    }
}

/*
 * Renders a special-topic card in one of two layouts, chosen by contentType at construction.
 * bindSpecialTopic picks a type tag image from both contentType and the topic's type. When the
 * layout has a video play icon, it shows that icon for type 2. It loads a GIF cover when one is
 * present and the static picture otherwise. It then fills the title, a date or resource count
 * line, and a charge badge.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.DateUtils;
import com.zallemex.story.R;
import com.zallemex.story.helper.DateFormatHelper;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.model.StoryInfo;

public class SpecialTopicHolder extends BaseImageHolder {

    /**
     * 0 selects the first tag set and a date line; 1 selects the second tag set and a resource
     * count with a unit.
     */
    private int contentType;
    protected ImageView coverView;
    protected ImageView typeTagView;
    protected TextView titleView;
    protected TextView dateView;
    protected ImageView videoPlayIcon;
    private ImageView boutiqueIcon;

    public SpecialTopicHolder(Context context, View itemView, int contentType) {
        super(context, itemView);
        this.contentType = contentType;
    }

    @Override
    protected void initView() {
        coverView = (ImageView) findViewById(R.id.iv_special_topic_img);
        typeTagView = (ImageView) findViewById(R.id.iv_special_topic_type_tag);
        titleView = (TextView) findViewById(R.id.tv_special_topic_title);
        dateView = (TextView) findViewById(R.id.tv_special_topic_date);
        videoPlayIcon = (ImageView) findViewById(R.id.iv_special_topic_video_play);
        boutiqueIcon = (ImageView) findViewById(R.id.iv_boutique_icon);
    }

    public void bindSpecialTopic(StoryInfo specialTopic){
        int typeTagRes = 0;
        int unitRes = R.string.unit_book;
        switch (contentType) {
            case 0:
                // In layout 0, types 1 and 2 get the audio and video tags, while type 0 and every
                // other value get the book tag.
                switch (specialTopic.getType()) {
                    case 0:
                        typeTagRes = R.mipmap.mtd_png_special_topic_list_item_label_book_tag;
                        break;
                    case 1:
                        typeTagRes = R.mipmap.mtd_png_special_topic_list_item_label_audio_tag;
                        break;
                    case 2:
                        typeTagRes = R.mipmap.mtd_png_special_topic_list_item_label_video_tag;
                        break;
                    default:
                        typeTagRes = R.mipmap.mtd_png_special_topic_list_item_label_book_tag;
                        break;
                }
                break;
            case 1:
                // Layout 1 also switches the count unit: type 1 uses unit_audio, type 2 uses
                // unit_video, and any other type keeps the book tag and unit_book.
                switch (specialTopic.getType()) {
                    case 1:
                        typeTagRes = R.mipmap.mtd_png_special_topic_list_item2_label_audio_tag;
                        unitRes = R.string.unit_audio;
                        break;
                    case 2:
                        typeTagRes = R.mipmap.mtd_png_special_topic_list_item2_label_video_tag;
                        unitRes = R.string.unit_video;
                        break;
                    default:
                        typeTagRes = R.mipmap.mtd_png_special_topic_list_item2_label_book_tag;
                        break;
                }
                break;
        }
        if(videoPlayIcon != null){
            boolean isVideo = specialTopic.getType() == 2;
            videoPlayIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        }
        typeTagView.setImageResource(typeTagRes);
        // A non-empty GIF address takes priority over the static picture and is loaded through
        // loadImage instead of setImageUrl.
        if(TextUtils.isEmpty(specialTopic.getGif())) {
            setImageUrl(coverView, specialTopic.getPic(), R.drawable.mtd_patch_imageview_placeholder);
        }else{
            loadImage(coverView, specialTopic.getGif(), R.drawable.mtd_patch_imageview_placeholder);
        }
        setText(titleView, specialTopic.getName());
        if(contentType == 0){
            // The dateline string is converted to a long time value before
            // DateFormatHelper.formatRelativeDate turns it into display text.
            long time = DateUtils.converDatetime(specialTopic.getDateline());
            String dateStr = DateFormatHelper.formatRelativeDate(time);
            setText(dateView, dateStr);
        }else if(contentType == 1){
            // For example, with contentType 1 and a type 2 topic, the unit_video string is
            // formatted with the topic's formatted resource count.
            setText(dateView, getContext().getString(unitRes, specialTopic.getFormatResourceNum()));
        }

        ImageLoadHelper.loadBannerImage(boutiqueIcon, specialTopic.getCharge());
    }
}

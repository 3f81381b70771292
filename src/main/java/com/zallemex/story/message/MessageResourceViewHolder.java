/*
 * Binds a system-notice MessageItem (view type 8) into a row with two alternative bottom areas.
 * Resource types 10 to 12 show the text-resource area, with a type icon, a title and a logo taken
 * from getResourceInfo. Other types show the image area, with a tag icon and a charge badge, when
 * a resource image URL exists, and hide both areas when the URL is empty. Avatar, nick, date and
 * the unread dot are set the same way in every case.
 */
package com.zallemex.story.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.helper.ImageLoadHelper;

public class MessageResourceViewHolder extends MessageViewHolder {
    private ImageView avatarView;//头像
    private TextView nickView;//昵称
    private TextView dateView;//时间
    private ImageView redDotView;//红点
    private TextView contentView;//内容
    private View bottomView;//图片资源view
    private ImageView contentImageView;//资源图片
    private ImageView contentImageTagView;//类型图标
    private ImageView boutiqueView;//精品标识
    private View resourceBottomView;//文字资源地步
    private ImageView resourceTagView;//内容图标
    private TextView resourceTitleView;//资源标题
    private ImageView resourceLogoView;//资源logo

    private MessageItem item;
    public MessageResourceViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        nickView = (TextView) findViewById(R.id.tv_user_nick);
        dateView = (TextView) findViewById(R.id.tv_date_line);
        redDotView = (ImageView) findViewById(R.id.view_red_dot);
        contentView = (TextView) findViewById(R.id.tv_content);
        bottomView = findViewById(R.id.rl_view_bottom);
        resourceBottomView = findViewById(R.id.rl_view_bottom_resource);
        contentImageView = (ImageView) findViewById(R.id.iv_content_image);
        contentImageTagView = (ImageView) findViewById(R.id.iv_content_image_tag);
        boutiqueView = (ImageView) findViewById(R.id.iv_content_boutique);
        resourceTagView = (ImageView) findViewById(R.id.iv_content_resource_tag);
        resourceTitleView = (TextView) findViewById(R.id.tv_content_resource_title);
        resourceLogoView = (ImageView) findViewById(R.id.iv_content_resource_logo);
    }

    @Override
    public void bind(MessageItem messageItem) {//布局一样,隐藏相关
        item = messageItem;
        // The dot is hidden first and then set again from the item's status at the end of bind.
        redDotView.setVisibility(View.INVISIBLE);
        contentView.setText(messageItem.getComment());
        //根据类型,显示资源描述
        if (messageItem.getResourceType() >= 10 && messageItem.getResourceType() <= 12) {//显示资源类型图标以及标题
            bottomView.setVisibility(View.GONE);
            resourceBottomView.setVisibility(View.VISIBLE);
            setResourceTypeImage(resourceTagView,messageItem.getResourceType());
            // The adapter uses this holder only for type 8, and for type 8 MessageItem.parse
            // assigns resourceInfo from ext.
            resourceTitleView.setText(messageItem.getResourceInfo().getName());
            setImageUrl(resourceLogoView, messageItem.getResourceInfo().getImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
        }else {//显示资源图片以及内容类型图标  or  啥都没,不显示
            bottomView.setVisibility(View.VISIBLE);
            resourceBottomView.setVisibility(View.GONE);
            // Only an empty string counts as "no image" here; the URL itself must be non-null.
            if (!messageItem.getResourceImageUrl().isEmpty()){
                contentImageView.setVisibility(View.VISIBLE);
                contentImageTagView.setVisibility(View.VISIBLE);
                setImageUrl(contentImageView, messageItem.getResourceImageUrl(), R.drawable.mtd_patch_imageview_placeholder);
                // contentImageTagView is made VISIBLE just before this call, so an INVISIBLE left
                // by setTagImage on a recycled row is undone.
                setTagImage(contentImageTagView,messageItem.getResourceType());
                ImageLoadHelper.loadBannerImage(boutiqueView,messageItem.getCharge());
            }else {
                // With no image, this hides the image area that was just made VISIBLE, so neither
                // bottom area shows.
                bottomView.setVisibility(View.GONE);
                resourceBottomView.setVisibility(View.GONE);
            }
        }
        setImageUrl(avatarView, messageItem.getAvatar(), R.drawable.mtd_patch_imageview_placeholder);
        nickView.setText(messageItem.getNick());
        dateView.setText(messageItem.getDateline());
        // Status 1 hides the dot; any other value, including 0, shows it.
        if (messageItem.getStatus() == 1) {//已读
            redDotView.setVisibility(View.INVISIBLE);
        } else {
            redDotView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps resourceType to a label image: 1, 4 and 13 share the audio tag, 2 and 5 use the book
     * tag, and 3 and 6 use the video tag. Any other value hides the view instead of setting an
     * image.
     */
    void setTagImage(ImageView imageView,int type){
        switch (type) {
            case 1:
            case 4:
                imageView.setImageResource(R.mipmap.mtd_png_special_topic_list_item_label_audio_tag);
                break;
            case 2:
            case 5:
                imageView.setImageResource(R.mipmap.mtd_png_special_topic_list_item_label_book_tag);
                break;
            case 3:
            case 6:
                imageView.setImageResource(R.mipmap.mtd_png_special_topic_list_item_label_video_tag);
                break;
            case 13:
                imageView.setImageResource(R.mipmap.mtd_png_special_topic_list_item_label_audio_tag);
                break;
            default:
                imageView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Covers exactly the range from 10 to 12 that bind checks before calling, so bind never
     * reaches the default that hides the view.
     */
    void setResourceTypeImage(ImageView imageView,int type){
        switch (type) {
            case 11:
                imageView.setImageResource(R.mipmap.mtd_png_message_notice_list_resource_type_book);
                break;
            case 12:
                imageView.setImageResource(R.mipmap.mtd_png_message_notice_list_resource_type_video);
                break;
            case 10:
                imageView.setImageResource(R.mipmap.mtd_png_message_notice_list_resource_type_audio);
                break;
            default:
                imageView.setVisibility(View.INVISIBLE);
                break;
        }
    }
}

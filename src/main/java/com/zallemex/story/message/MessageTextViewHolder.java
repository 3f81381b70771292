/*
 * Binds the text-style message rows, meaning every view type except 8, and handles their clicks.
 * bind first resets the reply, praise and title views, then fills them by type. Types 4 to 7 show
 * a grey-prefixed reply. Types up to 3, and type 9, show the praise line. Clicking the title opens
 * the message's target and marks it read both locally and through NewsDetailDataProvider. Clicking
 * the VIP badge opens the VIP centre.
 */
package com.zallemex.story.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.DeviceUtils;
import com.zallemex.story.R;
import com.zallemex.story.comment.views.EmojiTextView;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.message.notification.NewsDetailDataProvider;

public class MessageTextViewHolder extends MessageViewHolder implements View.OnClickListener {
    private TextView titleView;
    private ImageView avatarView;
    private TextView nickView;
    private TextView dateView;
    private EmojiTextView replyText;
    private ImageView redDotView;
    private ImageView vipView;
    private View praisedView;
    private EmojiTextView praisedText;
    /**
     * Replaced on every bind, so onClick always acts on the item currently shown in this row.
     */
    private MessageItem item;//用户点击跳转某些信息使用
    public MessageTextViewHolder(Context context, View itemView) {
        super(context, itemView);
    }
    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_resource_title);
        avatarView = (ImageView) findViewById(R.id.iv_user_avatar);
        nickView = (TextView) findViewById(R.id.tv_user_nick);
        dateView = (TextView) findViewById(R.id.tv_date_line);
        praisedView = findViewById(R.id.view_praised);
        praisedText = (EmojiTextView) findViewById(R.id.tv_praised);
        praisedText.setTextMaxLines(1);
        // The maximum width is the device width in pixels minus the integer_54 resource converted
        // from dp to px; replyText below uses integer_32 the same way.
        praisedText.setTextMaxWidth(DeviceUtils.getDeviceWidthPixels(getContext()) - DensityUtils.dip2px(getContext(), getContext().getResources().getInteger(R.integer.integer_54)));
        replyText = (EmojiTextView) findViewById(R.id.view_tv_reply);
        replyText.setTextMaxLines(3);
        replyText.setTextMaxWidth(DeviceUtils.getDeviceWidthPixels(getContext()) - DensityUtils.dip2px(getContext(), getContext().getResources().getInteger(R.integer.integer_32)));
        redDotView = (ImageView) findViewById(R.id.view_red_dot);
        vipView = (ImageView)findViewById(R.id.iv_user_vip);
        vipView.setOnClickListener(this);
    }

    @Override
    public void bind(MessageItem messageItem) {
        item = messageItem;

        redDotView.setVisibility(View.INVISIBLE);
        praisedView.setVisibility(View.INVISIBLE);
        replyText.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.GONE);
        // The listener is set again on every bind; onClick reads the stored item, not the view's
        // text.
        titleView.setOnClickListener(this);
        // Example: type 5 takes the reply branch, and types 0 to 3 and 9 take the praise branch.
        // Type 10 enters this block, matches no inner case, and shows only the header.
        if (messageItem.getType() > 3 && messageItem.getType() != 9) {
            if (messageItem.getType() >= 4 && messageItem.getType() <= 7) {//回复评论
                replyText.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                // Built as HTML, so the prefix renders in #b2b2b2 while the comment keeps the
                // default colour.
                sb.append("<font color=\"#b2b2b2\">");
                sb.append("回复了我：");
                sb.append("</font>");
                sb.append(messageItem.getComment());
                replyText.setHtmlText(sb.toString());
                titleView.setText(messageItem.getToComment());
            }
        } else {
            replyText.setHtmlText("");
            praisedView.setVisibility(View.VISIBLE);
            String substring;
            // Type 9 shows the comment alone on up to two lines, with no title. Other praise types
            // add a prefix, keep to one line and show the title.
            if (messageItem.getType() == 9) {
                substring = messageItem.getComment();
                titleView.setVisibility(View.GONE);
                praisedText.setSingleLine(false);
                praisedText.setTextMaxLines(2);
            }else {
                substring = "赞了我：" + messageItem.getComment();
                titleView.setVisibility(View.VISIBLE);
                praisedText.setSingleLine(true);
                praisedText.setTextMaxLines(1);
            }
            praisedText.setHtmlText(substring);
            titleView.setText(messageItem.getToComment());
        }
        setImageUrl(avatarView, messageItem.getAvatar(), R.drawable.mtd_patch_imageview_placeholder);
        nickView.setText(messageItem.getNick());
        dateView.setText(messageItem.getDateline());
        if (messageItem.getStatus() == 1) {//已读
            redDotView.setVisibility(View.INVISIBLE);
        } else {
            redDotView.setVisibility(View.VISIBLE);
        }
        setVisible(vipView,messageItem.isVip());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_resource_title://点击某些内容,可以直接跳转相关页面
                // Opens the target first, then hides the dot locally. The provider is built from
                // the item id and loaded with a null argument.
                StoryNavigator.getInstance().openMessageItemIfNotEmpty(getContext(),item);
                redDotView.setVisibility(View.INVISIBLE);
                NewsDetailDataProvider dataProvider = new NewsDetailDataProvider(item.getId());
                dataProvider.loadData(null);
                // Setting status to 1 makes the next bind of this item hide the red dot.
                item.setStatus(1);
                break;
            case R.id.iv_user_vip://会员标识点击事件
                StoryNavigator.getInstance().openVipCenter(getContext(),null);
                break;
            default:
                break;
        }
    }
}

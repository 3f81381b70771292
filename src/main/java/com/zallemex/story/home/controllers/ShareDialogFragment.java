/*
 * Shows a frameless share sheet with a topic image and text, offering QQ, WeChat, Moments and
 * Weibo, and hands each choice to a ShareManager built from the caller's BaseTransaction. When the
 * view is created, the QQ button is hidden if QQ is not installed, and both WeChat and Moments are
 * hidden if WeChat is not installed. Share actions are posted to a main-looper Handler instead of
 * running inside the click, and each one also logs an analytics event. Touching outside does not
 * dismiss the sheet; the close button calls dismiss.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.thirdparty.share.ShareManager;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.util.AppInstallChecker;

/**
 * Share sheet for a topic. Call setShareContent before the view is created, because onCreateView
 * reads imageUrl and shareText. Without setShareCallback every click except close is ignored.
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Bound to the main looper, so posted share actions run on the UI thread after the current
     * click handling returns.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setShareCallback; onClick checks it before any share action.
     */
    private ShareManager shareHelper;
    private View shareQqFriendView;
    private View shareWechatView;
    private View shareMomentsView;
    private View shareWeiboView;
    private ImageView topicImageView;
    private TextView topicShareTextView;
    private ImageView closeButton;
    private String imageUrl;
    private String shareText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the frameless style and dialog theme are in place before the
        // dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.mtd_fragment_boutique_topic_share, container);
        shareQqFriendView = contentView.findViewById(R.id.v_share_content_qq_friend);
        shareWechatView = contentView.findViewById(R.id.v_share_content_wechat);
        shareMomentsView = contentView.findViewById(R.id.v_share_content_moments);
        shareWeiboView = contentView.findViewById(R.id.v_share_content_weibo);
        topicImageView = contentView.findViewById(R.id.iv_topic_image);
        topicShareTextView = contentView.findViewById(R.id.tv_topic_share_text);
        closeButton = contentView.findViewById(R.id.iv_share_close);

        topicImageView = contentView.findViewById(R.id.iv_topic_image);
        topicShareTextView.setText(shareText);
        // Install checks run only at view creation, so an app installed while the sheet is open
        // does not appear until the view is created again.
        int qqFriendVisibility = AppInstallChecker.isQqInstalled(getContext()) ? View.VISIBLE : View.GONE;
        int weChatVisibility = AppInstallChecker.isWechatInstalled(getContext()) ? View.VISIBLE : View.GONE;

        // Loads imageUrl as a bitmap, shows a placeholder while loading and center-crops the
        // result; imageUrl is whatever setShareContent last stored.
        ImageProvide.with(getContext()).load(imageUrl)
                .asBitmap()
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .centerCrop().into(topicImageView);
        shareQqFriendView.setVisibility(qqFriendVisibility);
        shareWechatView.setVisibility(weChatVisibility);
        // Moments follows the WeChat check.
        shareMomentsView.setVisibility(weChatVisibility);

        shareQqFriendView.setOnClickListener(this);
        shareWechatView.setOnClickListener(this);
        shareMomentsView.setOnClickListener(this);
        shareWeiboView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        getDialog().setCanceledOnTouchOutside(false);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // When no callback is set, every click except the close button returns here.
        if (shareHelper == null && v.getId() != R.id.iv_share_close) {
            return;
        }
        switch (v.getId()) {
            case R.id.v_share_content_wechat: {
                // The method reference reads shareHelper now, and the share runs later on the
                // handler, so the analytics event below is logged before the share starts.
                postAction(shareHelper::shareWechat);
                UMengEventUtils.onEvent("share_operation_success_click", "微信");
                break;
            }
            case R.id.v_share_content_moments:
                postAction(shareHelper::shareMoments);
                UMengEventUtils.onEvent("share_operation_success_click", "朋友圈");
                break;
            case R.id.v_share_content_weibo:
                postAction(shareHelper::shareWeibo);
                UMengEventUtils.onEvent("share_operation_success_click", "微博");
                break;
            case R.id.v_share_content_qq_friend: {
                postAction(shareHelper::shareQq);
                UMengEventUtils.onEvent("share_operation_success_click", "QQ");
                break;
            }
            case R.id.iv_share_close:
                dismiss();
                break;
        }
    }

    /**
     * Queues the action at the end of the main thread's message queue.
     */
    void postAction(Runnable action) {
        mainHandler.post(action);
    }

    public void setShareCallback(BaseTransaction callback) {
        // Each call replaces the previous manager with a new one wrapping the given callback.
        shareHelper = new ShareManager(callback);
    }

    public void setShareContent(String imageUrl, String shareText) {
        // Stored without checks; a null url still goes to the image loader.
        this.imageUrl = imageUrl;
        // Null or empty text is replaced by the app's default share string, so the sheet always
        // has text to show.
        if (!TextUtils.isEmpty(shareText)) {
            this.shareText = shareText;
        } else {
            this.shareText = BunnyEarsStoryApplication.getInstance().getString(R.string.boutique_share_lock);
        }

    }
}

/*
 * Shows a finished baby growth album and lets the user play or share it. initData reads the
 * BabyAlbum parcel and finishes when it is absent. initView loads the cover and wires one
 * ShareClickListener to the play button and six share targets, hiding the QQ pair and the WeChat
 * pair when those apps are not installed. The listener either opens the album URL in a web view or
 * builds a ShareMessage, gives it to ShareStatisticsHelper and calls the chosen ShareManager
 * channel. shareHelper is registered on RxBus in onCreate and unregistered in onDestroy, so it
 * receives bus events only while the activity exists.
 */
package com.zallemex.story.babyalbums.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseToolBarActivity;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.util.ShareStatisticsHelper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.thirdparty.util.AppInstallChecker;
import com.zallemex.story.thirdparty.share.ShareManager;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

/**
 * 功能：宝贝成长相册制作成功页面
 */

public class BabyAlbumMadeSuccessfulActivity extends BaseToolBarActivity {
    private ImageView coverView;
    private BabyAlbum albumModel;
    /**
     * Created together with the activity so that the same instance is registered and unregistered
     * on RxBus and is told of each share through startShare.
     */
    private ShareStatisticsHelper shareHelper = new ShareStatisticsHelper();

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        // The extra key must match the one the launching code puts in the intent; a missing extra
        // or a different key gives null and the screen closes.
        albumModel = intent.getParcelableExtra("intent.extra.baby.album.model");
        if (albumModel == null) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the helper only receives bus events during
        // the activity's lifetime.
        RxBus.get().register(shareHelper);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        coverView = (ImageView) findViewById(R.id.iv_baby_album_cover);
        ImageProvide
                .with(this)
                .load(albumModel.getPic())
                .asBitmap()
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .centerCrop()
                .into(coverView);
        //设置点击事件
        ShareClickListener shareClickListener = new ShareClickListener();
        findViewById(R.id.v_baby_album_play_btn).setOnClickListener(shareClickListener);
        View qqView = findViewById(R.id.v_share_content_qq_friend);
        qqView.setOnClickListener(shareClickListener);
        View qzoneView = findViewById(R.id.v_share_content_qzone);
        qzoneView.setOnClickListener(shareClickListener);
        View wechatView = findViewById(R.id.v_share_content_wechat);
        wechatView.setOnClickListener(shareClickListener);
        View momentsView = findViewById(R.id.v_share_content_moments);
        momentsView.setOnClickListener(shareClickListener);
        findViewById(R.id.v_share_content_weibo).setOnClickListener(shareClickListener);
        findViewById(R.id.v_share_content_url).setOnClickListener(shareClickListener);
        //判断能否分享到QQ/QQ空间、微信/朋友圈
        int qqFlag = AppInstallChecker.isQqInstalled(this) ? View.VISIBLE : View.GONE;
        int wechatFlag = AppInstallChecker.isWechatInstalled(this) ? View.VISIBLE : View.GONE;
        qqView.setVisibility(qqFlag);
        qzoneView.setVisibility(qqFlag);
        wechatView.setVisibility(wechatFlag);
        momentsView.setVisibility(wechatFlag);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the register in onCreate.
        RxBus.get().unregister(shareHelper);
        super.onDestroy();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        //宝贝成长相册
        setTitle(R.string.baby_albums);
        ToolbarHelper.setupCommonToolbar(this, (String) getTitle());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_baby_album_made_successful;
    }

    @Override
    protected void resolveContentImmersiveMode() {
        //in order to disable immersive mode of the parent
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BabyAlbum album = albumModel;
            // Without an album URL there is nothing to play or share, so every button on the
            // screen does nothing.
            if (album == null || TextUtils.isEmpty((album.getUrl()))) {
                return;
            }
            String title = album.getName();
            String url = album.getUrl();

            // musicId holds the clicked view's id; the play button opens the album in a web view,
            // and any other id is treated as a share target.
            int musicId = v.getId();
            if (musicId == R.id.v_baby_album_play_btn) {
                //点击播放宝贝成长相册
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.webview.title", title);
                bundle.putString("intent.extra.webview.url", url);
                bundle.putBoolean("intent.extra.webview.client.refresh", false);
                StoryNavigator.getInstance().openWebView(BabyAlbumMadeSuccessfulActivity.this, bundle, new int[0]);
            } else {
                //点击分享
                ShareMessage shareMessage = new ShareMessage(
                        album.getUrl(),
                        album.getName(),
                        getString(R.string.baby_albums_share_summary),
                        new MediaImage(album.getPic()));
                // The helper is given the album and message before any channel is invoked, even
                // when the clicked id matches none of the cases below.
                shareHelper.startShare(album, shareMessage);
                ShareManager shareManager = new ShareManager(shareMessage);
                // Each case logs a UMeng event with the channel label and then calls the matching
                // ShareManager method; an id matching no case only builds the message.
                switch (v.getId()) {
                    //qq好友
                    case R.id.v_share_content_qq_friend:
                        UMengEventUtils.onEvent("baby_album_share_click",
                                "QQ好友");
                        shareManager.shareQq();
                        break;
                    //qq空间
                    case R.id.v_share_content_qzone:
                        UMengEventUtils.onEvent("baby_album_share_click",
                                "QQ空间");
                        shareManager.shareQzone();
                        break;
                    //微信
                    case R.id.v_share_content_wechat:
                        UMengEventUtils.onEvent("baby_album_share_click",
                                "微信");
                        shareManager.shareWechat();
                        break;
                    //朋友圈
                    case R.id.v_share_content_moments:
                        UMengEventUtils.onEvent("baby_album_share_click",
                                "朋友圈");
                        shareManager.shareMoments();
                        break;
                    //微博
                    case R.id.v_share_content_weibo:
                        UMengEventUtils.onEvent("baby_album_share_click",
                                "微博");
                        shareManager.shareWeibo();
                        break;
                    //复制链接
                    case R.id.v_share_content_url:
                        UMengEventUtils.onEvent("baby_album_share_click",
                                "复制链接");
                        shareManager.shareUrl();
                        break;
                }
            }
        }
    }

}

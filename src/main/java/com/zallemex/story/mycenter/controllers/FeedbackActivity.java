/*
 * Hosts the feedback library's fragment and supplies it with images. initData reads the feedback
 * type and word from the intent, and initView configures the shared FeedbackManager and sets a
 * callback so the fragment's image request opens the album picker for one image. The picker
 * result, forwarded from onActivityResult, is compressed and sent to the fragment. An RxBus tag
 * reloads the message list, the toolbar menu opens a common-problems web page, and onDestroy
 * clears the manager's callback.
 */
package com.zallemex.story.mycenter.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;

import com.m4399.feedback.controllers.FeedbackCallback;
import com.m4399.feedback.controllers.FeedbackFragment;
import com.m4399.feedback.controllers.FeedbackManager;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseToolBarActivity;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.util.AlbumPhotoPicker;
import com.zallemex.story.babyalbums.util.ImageCompressor;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.message.notification.MessageListLoader;
import com.zallemex.story.mycenter.helper.VipUrls;

import java.io.File;
import java.util.List;

/**
 * 文件描述：反馈界面
 * <p>
 */

public class FeedbackActivity extends BaseToolBarActivity
        implements AlbumPhotoPicker.ImagesSelectedListener, ToolbarHelper.OnMenuItemClickListener {
    /**
     * Defaults to 0 when the extra is missing; it selects the platform value and decides whether
     * feedbackWord is passed on.
     */
    private int feedbackType = 0;
    private String feedbackWord;
    private AlbumPhotoPicker imagePicker;

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        feedbackType = intent.getIntExtra("intent.extra.feedback.type", 0);
        feedbackWord = intent.getStringExtra("intent.extra.feedback.word");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The picker is created before the callback is installed, because onPickImage uses it.
        imagePicker = new AlbumPhotoPicker(this);
        imagePicker.setResultListener(this);

        FeedbackManager feedbackManager = FeedbackManager.getInstance();
        feedbackManager.setEnableImage(true);
        feedbackManager.setAppKey("YOUR_FEEDBACK_APP_KEY");
        feedbackManager.setChannel("YOUR_FEEDBACK_APP_SECRET");
        feedbackManager.setLatestMessage("YOUR_FEEDBACK_CLIENT_ID");

        // Types 0, 1 and 2 each set a platform string; any other value leaves whatever platform
        // the shared manager already holds.
        switch (feedbackType) {
            case 0:
                feedbackManager.setPlatform("17");
                break;
            case 1:
                feedbackManager.setPlatform("16");
                break;
            case 2:
                feedbackManager.setPlatform("18");
                break;
            default:
                break;
        }

        feedbackManager.setUnreadCount(R.drawable.mtd_patch_imageview_placeholder);
        feedbackManager.setPlaceholderRes(R.style.FeedbackTheme);
        feedbackManager.setPageSize(10);

        // Only type 1 passes the word; every other type sets an empty string, so a word from an
        // earlier opening of the shared manager is not reused.
        if (feedbackType == 1) {
            feedbackManager.setUserAgent(feedbackWord);
        } else {
            feedbackManager.setUserAgent("");
        }

        feedbackManager.setCallback(new FeedbackCallback() {
            @Override
            public void onPickImage() {
                // Limits the selection to one image.
                imagePicker.pickMultiple(1);
            }
        });
        feedbackManager.showFeedbackFragment(getSupportFragmentManager(), R.id.fragment_container, false);

        // Runs the same reload as the bus event once when the page opens; the tag argument is
        // ignored.
        feedbackRead("");
        UMengEventUtils.onEvent("feedback_backstage_click");
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle("意见反馈");
        ToolbarHelper.setupWebViewToolbar(this, (String) getTitle());
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_common_problem, this);
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItemWrapper) {
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.webview.url", VipUrls.getProblemUrl());
        bundle.putBoolean("intent.extra.webview.client.refresh", false);
        StoryNavigator.getInstance().openInterceptWebView(this, bundle, new int[0]);
    }

    @Override
    public void onImagesSelected(List<Uri> uris, final List<String> paths) {
        // A cancelled or empty selection sends nothing.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        // Images are sent only when the container holds a FeedbackFragment.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof FeedbackFragment) {
            // Only the first image is sent. Compression success sends the first compressed file,
            // and compression failure falls back to the first original path.
            new ImageCompressor(this).setCallback(new ImageCompressor.CompressCallback() {
                @Override
                public void onSuccess(List<File> compressFiles) {
                    ((FeedbackFragment) fragment).sendImage(compressFiles.get(0).getAbsolutePath());
                }

                @Override
                public void onError(Throwable e) {
                    ((FeedbackFragment) fragment).sendImage(paths.get(0));
                }
            }).compressAll(paths);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super so the picker can match its own request code; this is how
        // onImagesSelected gets called.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    protected void onDestroy() {
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        // The manager is a shared instance, so its callback is cleared to stop it holding this
        // destroyed activity's picker.
        FeedbackManager.getInstance().setCallback((FeedbackCallback) null);
        super.onDestroy();
    }

    @Subscribe(tags = {@Tag("tag.feedback.read")})
    @Keep
    public void feedbackRead(String tag) {
        // Reloads the message list without a listener, ignoring the tag value.
        new MessageListLoader().loadData(null);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    /**
     * Empty so the base class's content immersive handling does nothing for this page.
     */
    @Override
    protected void resolveContentImmersiveMode() {

    }

    @Override
    protected String getUmengPageTitle() {
        return "意见反馈";
    }
}

/*
 * Reads launch extras in initData and hands them to the base screen through the overridden hooks.
 * getStartUrl gives the page to load, getTitleText the toolbar title, and shouldReloadOnResume
 * whether to reload when the screen returns. These hooks read fields that initData fills, so they
 * rely on it having run first. The toolbar is either hidden for full screen or given a share
 * button, whose click shares the page being shown.
 */
package com.zallemex.story.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

/**
 * A web page opened by URL (route web/webview/activity). Extras: intent.extra.webview.title, .url,
 * .client.refresh (reload on return), .can.share with .summary and .image.url (share menu), and
 * intent.extra.is.fullscreen (no toolbar, full screen).
 */
public class WebViewActivity extends WebViewActivity2 implements ToolbarHelper.OnMenuItemClickListener {

    protected String title;
    protected String url;
    private boolean clientRefresh;
    private boolean canShare;
    private String summary;
    private String imageUrl;
    private boolean fullScreen;
    private ShareDialog shareDialog;

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        title = intent.getStringExtra("intent.extra.webview.title");
        url = intent.getStringExtra("intent.extra.webview.url");
        // Defaults to false, so a page reloads on return only when the caller asks;
        // InterceptWebActivity passes false explicitly for the pages it opens.
        clientRefresh = intent.getBooleanExtra("intent.extra.webview.client.refresh", false);
        canShare = intent.getBooleanExtra("intent.extra.webview.can.share", false);
        summary = intent.getStringExtra("intent.extra.webview.summary");
        imageUrl = intent.getStringExtra("intent.extra.webview.image.url");
        fullScreen = intent.getBooleanExtra("intent.extra.is.fullscreen", false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        if (getToolBar() == null) {
            return;
        }
        // Full screen wins over sharing: with both extras set, no share button is added, since the
        // toolbar is gone.
        if (fullScreen) {
            getToolBar().setVisibility(View.GONE);
        } else if (canShare) {
            ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_common_nav_share_btn, this);
        }
    }

    @Override
    protected String getTitleText() {
        // A missing title extra yields an empty title here rather than null.
        return title == null ? "" : title;
    }

    @Override
    protected String getStartUrl() {
        return url;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        return clientRefresh;
    }

    @Override
    public void onPageFinished(WebViewLayout webViewLayout, String url) {
        // super runs first so isLoading is cleared before the title is touched.
        super.onPageFinished(webViewLayout, url);
        // Without a given title the page's own title is shown.
        if ((title == null || title.isEmpty()) && webViewLayout.getWebView().getTitle() != null
                && !url.equals(webViewLayout.getWebView().getTitle())) {
            // A page title equal to the URL is skipped, so the raw address never becomes the
            // title.
            setTitle(webViewLayout.getWebView().getTitle());
        }
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper view) {
        // Built on the first click and reused for later ones.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        // After link navigation, the current page is shared rather than the start URL, which is
        // only the fallback.
        String shareUrl = webViewLayout.getUrl() != null ? webViewLayout.getUrl() : url;
        // The activity title may already be the page's own title set in onPageFinished.
        String shareTitle = getTitle() != null ? getTitle().toString() : title;
        shareDialog.showShare(new ShareMessage(shareUrl, shareTitle, summary, new MediaImage(imageUrl)));
    }

    @Override
    protected String getUmengPageTitle() {
        return "网页";
    }
}

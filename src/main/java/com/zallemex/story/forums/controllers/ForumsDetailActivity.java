/*
 * Shows one forum post by loading a local HTML template into a WebView and feeding it the post
 * data. initData reads the post id and title. onCreate builds a ForumDetailRequest, and onStart
 * runs it whenever it has not yet loaded. On success, the response is handed to the JS interface,
 * the template is loaded and the comment bar is bound to the praise count and liked flag. Page
 * callbacks toggle the comment bar and the share menu: sharing is enabled 500 ms after an
 * error-free page finish and disabled on any error. Writing a comment is forwarded to another
 * screen, whose outcome returns through RxBus tags that drive the loading dialog and calls into
 * the page.
 */
package com.zallemex.story.forums.controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import timber.log.Timber;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.KeyboardUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.comment.media.PraiseHelper;
import com.zallemex.story.comment.media.ResultCallback;
import com.zallemex.story.comment.views.CommentBottomBar;
import com.zallemex.story.comment.views.CommentEditor;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.forums.routing.UrlRouter;
import com.zallemex.story.forums.model.ForumDetail;
import com.zallemex.story.forums.request.ForumDetailRequest;
import com.zallemex.story.forums.request.LikeCheckRequest;
import com.zallemex.story.helper.SoftKeyboardWatcher;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;
import com.zallemex.story.webview.CommentJsInterface;
import com.zallemex.story.webview.JsCallbackUtils;
import com.zallemex.story.webview.WebViewActivity2;
import com.zallemex.story.webview.WebViewLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumsDetailActivity extends WebViewActivity2 implements GestureDetector.OnGestureListener, View.OnTouchListener, ResultCallback, ToolbarHelper.OnMenuItemClickListener {

    /**
     * Read from the intent with a default of 0; it is used as the request id, the comment resource
     * id and part of the share URL.
     */
    private long forumsId;
    private String forumsTitle;

    //帖子详情加载
    private ForumDetailRequest detailLoader;

    //分享帮助类
    private ShareDialog shareHelper;

    //底部评论栏
    private CommentBottomBar commentBar;
    //编辑器
    private CommentEditor commentEditor;
    //分享菜单
    private MenuItemWrapper shareMenuItem;

    //loadingDialog
    private LoadingDialog loadingDialog;

    //详情模板地址
    private final String templateUrl = "file:///android_asset/mtd_template_forums_detail.html";
    //跳转路由处理器
    private UrlRouter urlHandler = new UrlRouter(this);

    /**
     * Runs the delayed share enable on the main thread; its queue is cleared on error and on
     * destroy, so a pending task cannot enable sharing afterwards.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    //当前页面是否加载出错
    private boolean pageLoadFailed;


    //手势检测
    GestureDetector gestureDetector = new GestureDetector(this);

    /**
     * 解析参数
     */
    @Override
    protected void initData(Intent args) {
        super.initData(args);
        forumsId = args.getLongExtra("intent.extra_forums_detail_id", 0);
        forumsTitle = args.getStringExtra("intent.extra_forums_detail_title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is built after super.onCreate using forumsId, so the intent must already
        // have been parsed into forumsId at this point.
        detailLoader = new ForumDetailRequest(forumsId);
        RxBus.get().register(this);
    }

    @Override
    protected void onStart() {
        // Because onStart retries whenever the detail is not loaded, a failed load is attempted
        // again each time the screen returns to the foreground.
        super.onStart();
        //如果数据没有加载成功，尝试重新加载
        if (!detailLoader.isDataLoaded()) {
            loadDetail();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        commentBar = (CommentBottomBar) findViewById(R.id.comment_bar);
        // 设置 评论编辑器
        commentEditor = (CommentEditor) findViewById(R.id.comment_editor);
        commentEditor.setReplyInfo(0);
        commentEditor.setOnSendCommentListener(this);
        //设置正在提交的loading
        loadingDialog = new LoadingDialog(this);

        // 设置评论栏菜单的点击事件 回复
        commentBar.setOnCommentBarClickListener(new CommentBottomBar.OnCommentBarClickListener() {
            @Override
            public void onHintClick() {
                // Tapping the hint in the comment bar opens the editor for a new top-level
                // comment.
                commentEditor.show();
            }

            /**
             * 点赞
             */
            @Override
            public void onPraiseClick() {
                //点赞帮助类
                PraiseHelper.submitPraise(ForumsDetailActivity.this, String.valueOf(forumsId), detailLoader.getDetail().getUid(), 0, "details_likes_click", forumsTitle);
            }

            @Override
            public void onVoiceClick() {

            }

            @Override
            public void onLoginRequired() {

            }
        });

        //针对web View 本身的触摸做处理
        webViewLayout.getWebView().setOnTouchListener(this);

        //键盘变化
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int visibleBoundsTop) {

            }

            @Override
            public void onKeyboardHidden(int visibleBoundsTop) {
                if (commentEditor != null) {
                    // Waits 255 ms after the keyboard hides, then hides the editor only if its
                    // panel is not showing, so switching from the keyboard to the panel keeps the
                    // editor open.
                    commentEditor.postDelayed(this::hideEditorIfIdle, 255);
                }
            }

            private void hideEditorIfIdle() {
                if (!commentEditor.isPanelShowing()) {
                    commentEditor.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadDetail() {
        detailLoader.loadData(new ILoadPageEventListener() {

            @Override
            public void onBefore() {
                webViewLayout.showProgress();
                // Marks the base activity as loading while the detail request is in flight.
                isLoading = true;
            }

            @Override
            public void onSuccess() {
                //防空判断处理
                if (webViewLayout == null) return;

                // The response code, content and message are set on the JS interface before the
                // template loads, so the page can read them once its scripts run.
                HashMap<String, Object> initParams = new HashMap<>();
                initParams.put("code", detailLoader.getApiResponseCode());
                initParams.put("result", detailLoader.getResponseContent().toString());
                initParams.put("msg", detailLoader.getResopnseMessage());
                jsInterface.setData(initParams);
                //设置title
                setTitle(detailLoader.getDetail().getTitle());
                //加载模板
                loadUrl(templateUrl);

                // The praise count arrives as a string and is parsed to a long before it is bound
                // to the bar together with the liked flag.
                commentBar.bind(forumsId, Long.parseLong(detailLoader.getDetail().getPraiseCount()), detailLoader.getDetail().isLiked());
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content, int errorCode, JSONObject errJson) {
                Toaster.showToast(ForumsDetailActivity.this, HttpResultTipUtils.getFailureTip(ForumsDetailActivity.this, error, statusCode, content));
                // The error page is shown only when no detail content exists; otherwise whatever
                // was already shown stays. Sharing is disabled in both cases.
                if (detailLoader.getDetail().isEmpty()) {
                    onReceivedError(webViewLayout, statusCode, content, null);
                }
                setShareEnabled(false);
            }
        });
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // The intent title is shown until the detail loads, and then it is replaced by the title
        // from the response.
        setTitle(forumsTitle);
        // 添加分享菜单
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_common_nav_share_btn_dark, this);
        // The share item is kept so setShareEnabled can toggle it; it starts disabled until a page
        // finishes loading without error.
        shareMenuItem = (MenuItemWrapper) getToolBar().findViewById(R.id.menu_share);
        // 初始状态
        setShareEnabled(false);
    }

    @Override
    protected void retryLoad() {
        // The error page is removed before reloading so a successful retry does not stay hidden
        // behind it.
        errorPageView.removeFrom(webViewLayout);
        loadDetail();
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItem) {
        UMengEventUtils.onEvent("share_operation_click", "帖子详情id:" + forumsId);

        UMengEventUtils.onEvent("details_share_click", forumsTitle);
        // 隐藏键盘
        KeyboardUtils.hideKeyboard(this, commentEditor);

        if (shareHelper == null) {
            shareHelper = new ShareDialog(this);
        }
        ForumDetail forumDetail = detailLoader.getDetail();
        // The share URL is the configured wap base followed by the post id and ".html"; for
        // example, id 123 gives base + "123.html".
        if (forumDetail == null) return;

        // 分享
        String shareUrl = ConfigManager.getInstance().getForumsDetailWapUrl() + forumsId + ".html";
        // 构建图片
        MediaImage image = new MediaImage(forumDetail.getPicUrl());
        ShareMessage shareMessage = new ShareMessage(shareUrl, forumsTitle, forumDetail.getSummary(), image);
        shareMessage.setAppKey(forumDetail.getId());

        shareHelper.showShare(shareMessage);
    }

    // 提示评论编辑器 显示
    @Keep
    @Subscribe(tags = @Tag("tag.show.comment.editor"))
    public void showCommentEditor(String actionType) {
        // The null check covers an event that arrives before initView has found the editor.
        if (commentEditor != null) {
            commentEditor.show();
        }
    }


    /**
     * 拦截URL加载
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebViewLayout webView, String url) {
        // UrlRouter decides each navigation; its return value tells the WebView whether to skip
        // loading the URL itself.
        return urlHandler.handleUrl(webView, url);
    }


    @Override
    protected void attachJsInterface(WebViewLayout webView) {
        super.attachJsInterface(webView);
        // Exposes comment actions to the page under the name "tuerStoryCommentAPI", with the post
        // id as the resource id.
        CommentJsInterface commentJsInterface = new CommentJsInterface(this, webView);
        commentJsInterface.setResourceId(String.valueOf(forumsId));
        webView.addJsInterface(commentJsInterface, "tuerStoryCommentAPI");
    }

    /**
     * 页面开始加载
     */
    @Override
    public void onPageStarted(WebViewLayout view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The failure flag is cleared at each page start, so only errors from the current load
        // block sharing.
        pageLoadFailed = false;
        commentBar.setVisibility(View.VISIBLE);
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebViewLayout view, String url) {
        super.onPageFinished(view, url);
        // Sharing is scheduled only if no error was reported during this load; onReceivedError
        // cancels the task if an error comes within the 500 ms.
        if (!pageLoadFailed) {
            mainHandler.postDelayed(this::openHomeActivity, 500);
        }
    }

    private void openHomeActivity() {
        // Enables the share menu; this is the only effect of this method.
        setShareEnabled(true);
    }

    @Override
    public void onReceivedError(WebViewLayout view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Error code 99 swaps in the error page with the mtd_resource_delete tip. Every error,
        // whatever its code, hides the comment bar, marks the load failed and disables sharing.
        if ((errorCode == 99) && errorPageView != null) {
            errorPageView.bindTo(webViewLayout);
            errorPageView.setErrorTip(getString(R.string.mtd_resource_delete));
            errorPageView.show();
        }
        commentBar.setVisibility(View.GONE);
        pageLoadFailed = true;
        // Drops any pending share-enable task from an earlier onPageFinished.
        mainHandler.removeCallbacksAndMessages(null);
        setShareEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        // Clears any delayed tasks so none runs after the activity is destroyed.
        mainHandler.removeCallbacksAndMessages(null);
    }

    void setShareEnabled(boolean isEnabled) {
        // Depends on initToolBar having set shareMenuItem first.
        shareMenuItem.setEnabled(isEnabled);
    }

    /**
     * 防止页面跳转
     */
    @Override
    protected void goBack() {
        // Back first closes a visible editor, and only a second press leaves the page.
        if (commentEditor.getVisibility() == View.VISIBLE) {
            commentEditor.setVisibility(View.GONE);
        } else {
            super.goBack();
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before pausing, so it does not stay open over the next screen.
        KeyboardUtils.hideKeyboard(this, commentEditor);
        super.onPause();
    }

    @Override
    public void onResult(List<String> attachments, String content) {
        UMengEventUtils.onEvent("details_comment_sent_click");

        Bundle data = new Bundle();
        // Attachments are cast to ArrayList to fit putSerializable, so the list passed in must
        // really be an ArrayList.
        data.putSerializable("intent.extra.picture.url.list", (ArrayList<String>) attachments);
        data.putString("intent.extra_forums_detail_id", String.valueOf(forumsId));
        data.putString("intent.extra.comment.content", content);
        // The post author's uid is sent as the target user of the comment.
        data.putString("intent.extra.to.uid", detailLoader.getDetail().getUid());
        // Submission happens on the opened screen, and its outcome comes back through the
        // tag.forums.comment.* subscribers below.
        StoryNavigator.getInstance().openForumsComment(this, data);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Vertical distance from the down event to the current one; for example, a 12 px move
        // hides the editor and keyboard, while 10 px or less does nothing.
        float yOffset = Math.abs(e1.getY() - e2.getY());
        if (yOffset > 10) {
            commentEditor.hideKeyboard();
            commentEditor.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Uses the same vertical threshold as onScroll, so a quick flick over 10 px also closes
        // the editor.
        float yOffset = Math.abs(e1.getY() - e2.getY());
        if (yOffset > 10) {
            commentEditor.hideKeyboard();
            commentEditor.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every listener callback here returns false, so the detector reports the touch as
        // unhandled and the WebView still scrolls and taps normally.
        return gestureDetector.onTouchEvent(event);
    }

    @Keep
    @Subscribe(tags = {
            @Tag("tag.current.user.changed")
    })
    public void onLoginStatusChanged(Bundle bundle) {
        // The like state is refreshed only when a user is now logged in; a logout event changes
        // nothing.
        if (ConfigManager.getInstance().isLoggedIn()) {
            loadLikeState();
        }
    }


    private void loadLikeState() {
        // A new request is made on each call. On failure nothing happens, so the bar keeps its
        // previous count and liked state.
        final LikeCheckRequest likeCheckRequest = new LikeCheckRequest(String.valueOf(forumsId));
        likeCheckRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                commentBar.bind(forumsId, likeCheckRequest.getLikeCount(), likeCheckRequest.isLiked());
            }


            @Override
            public void onFailure(Throwable error, int statusCode, String content, int errorCode, JSONObject errJson) {

            }
        });
    }

    /***********************评论回调Start***********************/
    @Keep
    @Subscribe(tags = {
            @Tag("tag.forums.comment.success")
    })
    public void onCommentSuccess(HashMap<String, Object> rsp) {
        // On success the loading dialog is closed, the editor is cleared and hidden, and the new
        // comment is passed to the page as t_comment.newComment.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        commentEditor.reset();
        commentEditor.setVisibility(View.GONE);

        String js = JsCallbackUtils.buildJsCall(rsp, "t_comment.newComment");
        Timber.e("js = %s", js);
        JsCallbackUtils.evaluateJs(webViewLayout, js);
    }

    @Keep
    @Subscribe(tags = {
            @Tag("tag.forums.comment.before")
    })
    public void onCommentBefore(String nothing) {
        // The dialog is shown only if it is not already visible, so repeated before-events do not
        // stack dialogs.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Keep
    @Subscribe(tags = {
            @Tag("tag.forums.comment.failure")
    })
    public void onCommentFailure(String nothing) {
        // The dialog is dismissed only when it is showing; the editor keeps its content, so the
        // user can resend.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    @Keep
    @Subscribe(tags = {
            @Tag("tag.comment.reply.success")
    })
    public void onCommentReplySuccess(HashMap<String, Object> rsp) {
        // A reply posted from ForumsCommentDetailActivity is pushed into this page as
        // t_comment.newSubComment.
        String js = JsCallbackUtils.buildJsCall(rsp, "t_comment.newSubComment");
        JsCallbackUtils.evaluateJs(webViewLayout, js);
    }

    @Keep
    @Subscribe(tags = {
            @Tag("tag.comment.on.agree")
    })
    public void onAgree(String commentId) {
        // Fills the comment_on_agree_js string resource with "0" and the comment id, and runs the
        // result in the page.
        JsCallbackUtils.evaluateJs(webViewLayout, getString(R.string.comment_on_agree_js, "0", commentId));
    }
    /***********************评论回调End***********************/

    @Override
    protected String getStartUrl() {
        // There is no start URL, because the template is loaded only after the detail request
        // succeeds.
        return null;
    }

    @Override
    protected boolean shouldReloadOnResume() {
        // The page is not reloaded on resume; onStart already retries when the detail has not
        // loaded.
        return false;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_forums_detail;
    }

    @Override
    protected String getUmengPageTitle() {
        return "帖子详情";
    }
}

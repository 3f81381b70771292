/*
 * Base screen that shows a comment's reply thread in a WebView, with a comment editor below it.
 * When started without loaded data, it asks the subclass's provider for the thread, hands code,
 * result, message and request path to the JS interface, and loads a bundled HTML template. Load
 * failures show a toast and the error page and hide the editor. initData records whom a reply goes
 * to, onPageFinished may open the editor for that target, and vertical drags on the WebView
 * collapse the editor or reset the target.
 */
package com.zallemex.story.comment.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import timber.log.Timber;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.utils.KeyboardUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.comment.views.CommentEditor;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.forums.request.CommentDetailProvider;
import com.zallemex.story.video.request.CommentChildList;
import com.zallemex.story.webview.CommentJsInterface;
import com.zallemex.story.webview.WebViewActivity2;
import com.zallemex.story.webview.WebViewLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class CommentDetailActivity extends WebViewActivity2 implements GestureDetector.OnGestureListener, View.OnTouchListener {

    protected CommentEditor commentEditor;

    protected LoadingDialog loadingView;

    protected String resourceId;
    protected String rootId;
    protected String commentToId;
    protected NetworkDataProvider dataProvider;
    protected String toUid, toNick;

    /**
     * rootUid is the fallback reply target; initialToUid keeps the to-uid exactly as the intent
     * passed it, before that fallback, and decides whether onPageFinished opens the editor.
     */
    private String rootUid, initialToUid;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_comment_detail;
    }

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        resourceId = intent.getStringExtra("intent.extra.resource.id");
        rootId = intent.getStringExtra("intent.extra.root.id");
        commentToId = intent.getStringExtra("intent.extra.comment.to.id");
        toUid = intent.getStringExtra("intent.extra.to.uid");
        initialToUid = toUid;
        toNick = intent.getStringExtra("intent.extra.to.nick");
        rootUid = intent.getStringExtra("intent.extra.root.uid");
        // No explicit target means the reply goes to the root comment's author.
        if (TextUtils.isEmpty(toUid)) {
            toUid = rootUid;
        }
        Timber.e("Id=%s, replyId=%s, commentId=%s, toUid=%s, toNick=%s, rootUid = %s ", resourceId, rootId, commentToId, toUid, toNick, rootUid);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        commentEditor = findViewById(R.id.comment_editor);
        commentEditor.setReplyInfo(1);
        loadingView = new LoadingDialog(CommentDetailActivity.this);
        //获得webview的点击事件，处理之后，再传递给父控件
        webViewLayout.getWebView().setOnTouchListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads only while the provider has no data, so coming back to the screen after a
        // successful load does not refetch.
        if (getDataProvider() != null && !getDataProvider().isDataLoaded()) {
            loadComment();
        }
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle("回复详情");
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * Subclasses supply the request. loadComment calls loadData on it, but onSuccess reads the
     * response from the dataProvider field, so both must refer to the same provider.
     */
    public abstract NetworkDataProvider getDataProvider();

    @Override
    protected void retryLoad() {
        errorPageView.retry(webViewLayout);
        loadComment();
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void attachJsInterface(WebViewLayout webViewLayout) {
        super.attachJsInterface(webViewLayout);
        CommentJsInterface jsInterface = new CommentJsInterface(this, webViewLayout);
        webViewLayout.addJsInterface(jsInterface, "tuerStoryCommentAPI");
    }

    private void loadComment() {
        getDataProvider().loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                webViewLayout.showProgress();
                isLoading = true;
            }

            @Override
            public void onSuccess() {
                // If the web layout is null by the time the response arrives, the response is
                // dropped.
                if (webViewLayout == null) {
                    return;
                }
                Map<String, Object> dataMap = new HashMap<String, Object>();
                dataMap.put("code", dataProvider.getApiResponseCode());
                dataMap.put("result", dataProvider.getResponseContent().toString());
                dataMap.put("msg", dataProvider.getResopnseMessage());
                // Only these two provider types add a url entry; for any other, the map carries
                // code, result and msg only.
                if (dataProvider instanceof CommentDetailProvider) {
                    dataMap.put("url", ((CommentDetailProvider) dataProvider).getRequestPath());
                } else if (dataProvider instanceof CommentChildList) {
                    dataMap.put("url", ((CommentChildList) dataProvider).getRequestPath());
                }
                jsInterface.setData(dataMap);
                webViewLayout.loadUrl("file:///android_asset/mtd_template_comment_detail.html");
            }

            @Override
            public void onFailure(Throwable e, int statusCode, String content, int status, JSONObject info) {
                Toaster.showToast(CommentDetailActivity.this, HttpResultTipUtils.getFailureTip(CommentDetailActivity.this, e, statusCode, content));
                // Routing through onReceivedError also hides the comment editor.
                onReceivedError(webViewLayout, statusCode, content, null);
            }
        });
    }

    @Override
    public void onPageStarted(WebViewLayout webViewLayout, String url, Bitmap icon) {
        super.onPageStarted(webViewLayout, url, icon);
        // The editor is visible while a page loads or is shown; onReceivedError hides it again.
        commentEditor.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebViewLayout webViewLayout, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webViewLayout, errorCode, description, failingUrl);
        commentEditor.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(WebViewLayout webViewLayout, String url) {
        super.onPageFinished(webViewLayout, url);
        // Runs only when the intent named a target, not when toUid came from the rootUid fallback.
        // The 300 ms delay is observed on the main thread, and isFinishing keeps the views of a
        // closing activity from being touched.
        if (!TextUtils.isEmpty(initialToUid)) {
            Observable.timer(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (!isFinishing()) {
                                if (!TextUtils.isEmpty(toNick)) {
                                    commentEditor.setHint(getString(R.string.reply_hint, toNick));
                                }
                                // With no comment id to answer and the target being the signed-in
                                // user, the hint is still set but the editor stays closed.
                                if (TextUtils.isEmpty(commentToId)
                                        && ConfigManager.getInstance().isLoggedIn()// 回复自己的回复，不弹出输入框
                                        && String.valueOf(ConfigManager.getInstance().getCurrentUser().getUid()).equals(toUid)
                                        ) {
                                    return;
                                }
                                commentEditor.show();
                            }
                        }
                    });

        }
    }

    protected void resetReplyTarget() {
        // Points replies back at the root author and clears the editor.
        commentToId = null;
        toUid = rootUid;
        toNick = null;
        commentEditor.reset();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the activity pauses, so it is not left open.
        KeyboardUtils.hideKeyboard(this, commentEditor);
        super.onPause();

    }

    /**
     * Built with this activity as the listener for the gesture callbacks below.
     */
    GestureDetector gestureDetector = new GestureDetector(this);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // onDown, onScroll, onFling and onSingleTapUp all return false, so the detector reports
        // these gestures as unhandled and leaves them to the web view.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // More than 10 px of vertical travel from the down event counts. The check runs on each
        // scroll callback, so one drag can call toggleEditorPanel many times.
        if (Math.abs(e1.getY() - e2.getY()) > 10) {
            toggleEditorPanel();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling at the end of such a drag can toggle once more.
        if (Math.abs(e1.getY() - e2.getY()) > 10) {
            toggleEditorPanel();
        }
        return false;
    }

    private void toggleEditorPanel() {
        // If there is typed text, the reply target is kept and only the open panel closes; empty
        // input also drops the reply target. The keyboard is hidden in both cases.
        if (!commentEditor.isInputEmpty()) {
            commentEditor.hideCurrentPanel();
        } else {
            resetReplyTarget();
        }
        commentEditor.hideKeyboard();
    }
}

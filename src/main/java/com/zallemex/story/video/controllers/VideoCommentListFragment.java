/*
 * Hosts the comment list for one video as a web page loaded from a local asset, with a native
 * error view as fallback. Loading starts with a CommentCount request from initView; on success the
 * count is posted on the bus, the response is handed to the page through a JavaScript interface
 * and the template HTML is loaded, while on failure the web view is hidden and the error view
 * shown. The fragment listens on the bus for new comments, replies, likes, reload requests and
 * video playback, turning most of them into JavaScript calls on the page. changeVideoId points the
 * same request at another video and loads again.
 */
package com.zallemex.story.video.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.comment.media.AudioPlayer;
import com.zallemex.story.video.request.CommentCount;
import com.zallemex.story.video.views.LoadErrorView;
import com.zallemex.story.webview.AndroidJavaScriptInterface;
import com.zallemex.story.webview.CommentJsInterface;
import com.zallemex.story.webview.JsCallbackUtils;
import com.zallemex.story.webview.WebViewLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class VideoCommentListFragment extends BaseFragment implements ILoadPageEventListener {

    /**
     * Id of the video whose comments are shown; set by newInstance and replaced by changeVideoId.
     */
    private String videoId;
    private CommentCount commentProvider;
    private LoadErrorView errorView;
    private WebViewLayout webView;
    private CommentJsInterface commentJsBridge;
    private AndroidJavaScriptInterface jsInterface;
    private RelativeLayout webLayoutParent;


    /**
     * The factory is the way to supply the video id; a fragment built without it keeps videoId
     * null.
     */
    public static VideoCommentListFragment newInstance(String videoId) {
        VideoCommentListFragment fragment = new VideoCommentListFragment();
        fragment.videoId = videoId;
        return fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_video_comment_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    protected void initView(ViewGroup rootContainer, Bundle savedInstanceState) {
        webLayoutParent = (RelativeLayout) mainView.findViewById(R.id.web_layout_parent);
        // A web view kept from an earlier view creation is reused instead of making a new one.
        if (webView == null) {
            webView = new WebViewLayout(getContext());
        }
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        //添加到第一个索引
        webLayoutParent.addView(webView, 0, rlp);
        webView.getWebView().setIsDoSuperTouchEvent(false);

        webView.setDefaultClient();

        errorView = (LoadErrorView) mainView.findViewById(R.id.load_error_view);
        errorView.setOnReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying the comments also asks VideoRecFragment to reload, so one retry tap
                // refreshes both lists.
                commentProvider.reloadData(VideoCommentListFragment.this);
                //通知rec列表刷新
                RxBus.get().post("tag.video.rec.reload", "");
            }
        });

        // Runs after the views are found because the load callbacks touch errorView and webView.
        loadCommentCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            // The page is replaced with a minimal document before the view is emptied, hidden and
            // destroyed.
            webView.loadData("<a></a>", "text/html", "utf-8");
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }

        if (jsInterface != null) {
            jsInterface.release();
            jsInterface = null;
        }
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    private void loadCommentCount() {
        // Created once with the first video id; later id changes go through changeVideoId.
        if (commentProvider == null) {
            commentProvider = new CommentCount();
            commentProvider.setCommentId(videoId);
        }
        // The request goes out only while the provider holds no loaded data.
        if (!commentProvider.isDataLoaded()) {
            commentProvider.loadData(this);
        }
    }

    @Override
    public void onBefore() {
        // The loading state is shown only when the error view is already visible, that is on a
        // retry; a first load shows nothing here.
        if (errorView != null && errorView.getVisibility() == View.VISIBLE) {
            errorView.showLoading();
        }
    }

    @Override
    public void onSuccess() {
        // The response may arrive after the fragment has left its activity; the steps below need a
        // context, so it stops here.
        if (getActivity() == null) {
            return;
        }
        // Recovers from an earlier failure by swapping the error view back for the web view.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
        //通知评论组件更新
        RxBus.get().post("tag.video.comment.count", String.valueOf(commentProvider.getCount()));


        // Rebuilt if onDestroy already cleared it, so the steps below have a web view to use.
        if (webView == null) {
            webView = new WebViewLayout(getActivity());
        }

        // The interface is added once under tuerStoryAPI; later loads only replace its data.
        if (jsInterface == null) {
            jsInterface = new AndroidJavaScriptInterface(webView, getActivity());
            webView.addJsInterface(jsInterface, "tuerStoryAPI");
        }
        //准备参数
        HashMap map = new HashMap();
        // Page data uses the keys code, result and msg, the same shape later sent for new replies.
        map.put("code", commentProvider.getApiResponseCode());
        map.put("result", commentProvider.getResponseContent().toString());
        map.put("msg", commentProvider.getResopnseMessage());

        //发送js过去
        jsInterface.setData(map);

        if (commentJsBridge == null) {
            commentJsBridge = new CommentJsInterface(getActivity(), webView);
        }
        // The id is set on every load because changeVideoId can switch videos while the bridge
        // object is kept.
        commentJsBridge.setResourceId(videoId);
        webView.addJsInterface(commentJsBridge, "tuerStoryCommentAPI");

        //加载HTML
        webView.loadUrl("file:///android_asset/mtd_template_video_comments.html");
    }

    @Override
    public void onFailure(Throwable e, int statusCode, String content, int errorCode, JSONObject headers) {
        // The null check covers a failure that arrives after onDestroy cleared the web view.
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        errorView.setVisibility(View.VISIBLE);
        // A non-null exception selects the network message; otherwise the generic retry text is
        // shown.
        if (e != null) {
            errorView.showError(R.string.network_suck);
        } else {
            errorView.showError(R.string.load_failure_retry);
        }
    }

    @Subscribe(tags = @Tag("tag.video.comment.success"))
    @Keep
    public void commentSuccess(HashMap map) {
        // Forwards a map posted under tag.video.comment.success to the page as t_comment.newReply.
        String js = JsCallbackUtils.buildJsCall(map, "t_comment.newReply");
        JsCallbackUtils.evaluateJs(webView, js);
    }

    @Subscribe(tags = @Tag("tag.video.comment.reload"))
    @Keep
    public void onReload(String n) {
        // Posted by VideoRecFragment's retry button so both lists reload together; reloadData
        // keeps the current comment id.
        commentProvider.reloadData(this);
    }

    @Subscribe(tags = @Tag("tag.comment.reply.success"))
    @Keep
    public void onCommentReplySuccess(HashMap<String, Object> result) {
        // The map comes from VideoCommentDetailActivity after a reply succeeds and is passed on as
        // t_comment.newSubComment, so the list page gains the reply.
        String js = JsCallbackUtils.buildJsCall(result, "t_comment.newSubComment");
        JsCallbackUtils.evaluateJs(webView, js);
    }

    @Subscribe(tags = @Tag("tag.comment.on.agree"))
    @Keep
    public void onAgree(String id) {
        // Fills the comment_on_agree_js string with "1" and the comment id, then runs it in the
        // page.
        JsCallbackUtils.evaluateJs(webView, getString(R.string.comment_on_agree_js, "1", id));
    }

    @Subscribe(tags = @Tag("tag.video.to.play"))
    @Keep
    public void onVideoPlay(String empty) {
        //视频播放的时候要停掉音频
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
    }

    public void changeVideoId(String videoId) {
        // The error view is shown and the page blanked so the old video's comments are not
        // visible; since the error view is then visible, onBefore shows its loading state and
        // onSuccess swaps the views back.
        this.videoId = videoId;
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.loadData("<a></a>", "text/html", "utf-8");
        }
        // Before the first load there is no provider yet; loadCommentCount in initView then
        // creates one with the new id.
        if (commentProvider != null) {
            commentProvider.setCommentId(this.videoId);
            commentProvider.loadData(this);
        }
    }
}

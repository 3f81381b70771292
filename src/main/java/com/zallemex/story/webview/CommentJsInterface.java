package com.zallemex.story.webview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.comment.media.AudioPlayer;
import com.zallemex.story.manager.router.StoryNavigator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The comment bridge "tuerStoryCommentAPI" of the comment templates: reply, open a thread, play a
 * voice comment, view pictures. Calls arrive on the page's thread and are run on the main thread.
 */
public class CommentJsInterface {

    private final Activity activity;
    private final WebViewLayout webViewLayout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String resourceId;

    public CommentJsInterface(Activity activity, WebViewLayout webViewLayout) {
        this.activity = activity;
        this.webViewLayout = webViewLayout;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Reply to one comment of the thread on the reply detail screen.
     */
    @JavascriptInterface
    public void replyComment(String commentId, String toUid, String toNick) {
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.comment.to.id", commentId);
        bundle.putString("intent.extra.to.uid", toUid);
        bundle.putString("intent.extra.to.nick", toNick);
        mainHandler.post(() -> RxBus.get().post("tag.comment.detail.reply", bundle));
    }

    /**
     * Opens the comment editor of a post.
     */
    @JavascriptInterface
    public void showEditor() {
        mainHandler.post(() -> RxBus.get().post("tag.show.comment.editor", ""));
    }

    @JavascriptInterface
    public void openVideoCommentDetail(String rootId, String rootUid, String toUid, String toNick, String commentToId) {
        Bundle bundle = buildDetailArgs(rootId, rootUid, toUid, toNick, commentToId);
        mainHandler.post(() -> StoryNavigator.getInstance().openVideoCommentDetail(activity, bundle));
    }

    @JavascriptInterface
    public void openForumsCommentDetail(String rootId, String rootUid, String toUid, String toNick, String commentToId) {
        Bundle bundle = buildDetailArgs(rootId, rootUid, toUid, toNick, commentToId);
        mainHandler.post(() -> StoryNavigator.getInstance().openForumsCommentDetail(activity, bundle));
    }

    private Bundle buildDetailArgs(String rootId, String rootUid, String toUid, String toNick, String commentToId) {
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.resource.id", resourceId);
        bundle.putString("intent.extra.root.id", rootId);
        bundle.putString("intent.extra.root.uid", rootUid);
        bundle.putString("intent.extra.to.uid", toUid);
        bundle.putString("intent.extra.to.nick", toNick);
        bundle.putString("intent.extra.comment.to.id", commentToId);
        return bundle;
    }

    /**
     * Plays a voice comment in place of any other; the page's t_comment.onVoiceEnd(url) is called
     * when it ends or is stopped.
     */
    @JavascriptInterface
    public void playVoice(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mainHandler.post(() -> {
            RxBus.get().post("tag.comment.play.voice", url);
            AudioPlayer.getInstance().play(url, finished -> JsCallbackUtils.evaluateJs(webViewLayout,
                    "javascript:t_comment.onVoiceEnd(" + JSONObject.quote(finished) + ")"));
        });
    }

    @JavascriptInterface
    public void stopVoice() {
        mainHandler.post(() -> AudioPlayer.getInstance().stop());
    }

    /**
     * urls: a JSON array of picture URLs; index: the one to show first.
     */
    @JavascriptInterface
    public void viewPictures(String urls, int index) {
        JSONArray array = JSONUtils.parseJSONArrayFromString(urls);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        if (list.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("intent.extra.picture.url.list", list);
        bundle.putInt("intent.extra.picture.detail.position", index);
        mainHandler.post(() -> StoryNavigator.getInstance().openPictureViewer(activity, bundle));
    }
}

/*
 * Shows one comment thread for a video and lets the user post replies to it, building on
 * CommentDetailActivity's loading, editor and web view. The thread is fetched through a
 * CommentChildList keyed by resourceId and rootId. A bus event tagged tag.comment.detail.reply
 * sets who is being answered and opens the editor, and the editor's send result reaches onResult,
 * which submits through a reused CommentSubmit. On success the server response is passed as a
 * code/result/msg map to this page's JavaScript and onto the bus for the comment list. The
 * activity registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.zallemex.story.video.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.comment.detail.CommentDetailActivity;
import com.zallemex.story.comment.media.AudioPlayer;
import com.zallemex.story.comment.media.ResultCallback;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.video.request.CommentChildList;
import com.zallemex.story.video.request.CommentSubmit;
import com.zallemex.story.webview.JsCallbackUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VideoCommentDetailActivity extends CommentDetailActivity implements ResultCallback, ToolbarHelper.OnMenuItemClickListener {

    /**
     * Video the thread belongs to, read from the launching intent in initData; it is null when the
     * intent carries none, and then initToolBar adds no jump button.
     */
    private StoryListItemModel video;
    private CommentSubmit replyProvider;

    public StoryListItemModel getVideo() {
        return video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public NetworkDataProvider getDataProvider() {
        // Created once and cached in the inherited field, so resourceId and rootId must already be
        // set the first time this runs; later calls return the same provider with the ids it got
        // then.
        if (dataProvider == null) {
            dataProvider = new CommentChildList();
            ((CommentChildList) dataProvider).setId(resourceId);
            ((CommentChildList) dataProvider).setCid(rootId);
        }
        return dataProvider;
    }

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        // The key must match the one callers put the video under; a missing extra leaves video
        // null.
        video = (StoryListItemModel) intent.getSerializableExtra("intent.extra.video");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Routes the editor's send action to this activity's onResult.
        commentEditor.setOnSendCommentListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so unregistering is skipped when registration never happened.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AudioPlayer is reached through a shared instance rather than owned here, so playback is
        // stopped explicitly when this screen leaves the foreground.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
    }

    @Subscribe(tags = @Tag("tag.comment.detail.reply"))
    @Keep
    public void openReply(Bundle bundle) {
        // The reply target goes into inherited fields that onResult reads later; each reply event
        // overwrites the previous target.
        commentToId = bundle.getString("intent.extra.comment.to.id");
        toUid = bundle.getString("intent.extra.to.uid");
        toNick = bundle.getString("intent.extra.to.nick");
        // The hint is formatted with the nick being answered, so the editor shows whom the reply
        // goes to.
        commentEditor.setHint(getString(R.string.reply_hint, toNick));
        commentEditor.show();
    }

    @Override
    public void onResult(List<String> photos, String audio) {
        // The provider is created lazily and reused across sends; all five fields are set again
        // before each request, so no value from an earlier reply carries over.
        if (replyProvider == null) {
            replyProvider = new CommentSubmit();
        }
        replyProvider.setId(resourceId);
        replyProvider.setRoot(rootId);
        replyProvider.setComment(audio);
        replyProvider.setUidTo(toUid);
        replyProvider.setToCid(commentToId);

        replyProvider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                loadingView.show();
            }

            @Override
            public void onSuccess() {
                Toaster.showToast(VideoCommentDetailActivity.this, R.string.comment_success);
                loadingView.dismiss();
                resetReplyTarget();

                //回调给js
                HashMap map = new HashMap();
                // Same code/result/msg keys that VideoCommentListFragment builds for its page, so
                // both JavaScript sides read one format.
                map.put("code", replyProvider.getApiResponseCode());
                map.put("result", replyProvider.getResponseContent().toString());
                map.put("msg", replyProvider.getResopnseMessage());

                // Builds a call of t_comment.newReply with the map as its data and runs it in this
                // activity's web page.
                String js = JsCallbackUtils.buildJsCall(map, "t_comment.newReply");
                timber.log.Timber.e("js = %s", js);
                JsCallbackUtils.evaluateJs(webViewLayout, js);

                // VideoCommentListFragment subscribes to this tag and forwards the same map to its
                // own page as t_comment.newSubComment.
                RxBus.get().post("tag.comment.reply.success", map);
            }

            @Override
            public void onFailure(Throwable e, int statusCode, String content, int errorCode, JSONObject headers) {
                // The tip is built from the exception, HTTP status and response content, so the
                // loading view is closed first and then the reason shown.
                loadingView.dismiss();
                Toaster.showToast(VideoCommentDetailActivity.this,
                        HttpResultTipUtils.getFailureTip(VideoCommentDetailActivity.this, e, statusCode, content));
            }
        });
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // The jump button is added only when a video came with the intent, so the jump action has
        // a video to open.
        if (getVideo() != null) {
            ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_nav_jump_to_video_btn, this);
        }
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper item) {
        // Opens the video this thread belongs to.
        StoryNavigator.getInstance().openResource(this, getVideo(), null);
    }
}

/*
 * Shows the detail of one forum comment and posts replies to it. A reply target (comment id, user
 * id, nickname) arrives through an RxBus event, which also opens the editor. When the editor
 * sends, onResult fills a reusable ReplyCommentRequest from the forum id, the root comment id and
 * that target. On success, the server response goes into the page as a JavaScript call and is
 * re-posted on RxBus, where ForumsDetailActivity listens for it. The activity registers on RxBus
 * in onCreate and unregisters in onDestroy, so reply events reach it only while it is alive.
 */
package com.zallemex.story.forums.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import timber.log.Timber;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.comment.detail.CommentDetailActivity;
import com.zallemex.story.comment.media.ResultCallback;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.forums.model.ForumTopic;
import com.zallemex.story.forums.request.CommentDetailProvider;
import com.zallemex.story.forums.request.ReplyCommentRequest;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.webview.JsCallbackUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumsCommentDetailActivity extends CommentDetailActivity implements ResultCallback, ToolbarHelper.OnMenuItemClickListener {

    /**
     * 论坛列表数据模型
     */
    private ForumTopic forumsListModel;

    /**
     * 回复评论请求
     */
    private ReplyCommentRequest commentPoster;

    /**
     * Returns the ForumTopic read from the intent in initData, or null when the intent had no such
     * extra; both the toolbar menu and its click handler depend on it.
     */
    public ForumTopic getForumTopic() {
        return forumsListModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets openReply receive reply events; it is paired with the unregister call
        // in onDestroy.
        RxBus.get().register(this);
    }

    @Override
    public NetworkDataProvider getDataProvider() {
        // The provider is created once and reused; it takes rootId as the comment id and
        // resourceId as the forum id, so both fields must be set before the first call.
        if (dataProvider == null) {
            dataProvider = new CommentDetailProvider();
            ((CommentDetailProvider) dataProvider).setCommentId(rootId);
            ((CommentDetailProvider) dataProvider).setForumId(resourceId);
        }
        return dataProvider;
    }

    @Override
    protected void initData(Intent args) {
        // The ForumTopic extra is optional; when it is absent, forumsListModel stays null and
        // initToolBar adds no jump-to-topic menu.
        super.initData(args);
        // 论坛列表数据模型
        forumsListModel = (ForumTopic) args.getSerializableExtra("intent.extra_forums_list_model");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Sending from the editor now calls onResult below, which posts a reply rather than a new
        // top-level comment.
        super.initView(savedInstanceState);
        //设置评论回调
        commentEditor.setOnSendCommentListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unregister call is guarded, so the teardown only touches RxBus when the earlier
        // registration is still in place.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Keep
    @Subscribe(tags = {
            @Tag("tag.comment.detail.reply")
    })
    public void openReply(Bundle data) {
        // These fields hold the reply target until the user sends, so a reply goes to whichever
        // comment the most recent event pointed at.
        this.commentToId = data.getString("intent.extra.comment.to.id");
        this.toUid = data.getString("intent.extra.to.uid");
        this.toNick = data.getString("intent.extra.to.nick");
        this.commentEditor.setHint(getString(R.string.reply_hint, toNick));
        this.commentEditor.show();
    }

    @Override
    public void onResult(List<String> attachments, String content) {
        // The request object is reused across sends; every setter below runs each time, so no
        // value from an earlier reply is carried over.
        if (commentPoster == null) {
            commentPoster = new ReplyCommentRequest();
        }
        commentPoster.setForumId(resourceId);
        // rootId is the comment this screen shows, while commentToId is the specific comment being
        // answered, which may be a sub-comment under it.
        commentPoster.setReplyToCommentId(rootId);
        commentPoster.setParentCommentId(commentToId);
        commentPoster.setToUid(toUid);
        commentPoster.setContent(content);
        commentPoster.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                loadingView.show();
            }

            @Override
            public void onSuccess() {
                Toaster.showToast(ForumsCommentDetailActivity.this, R.string.comment_success);
                loadingView.dismiss();
                resetReplyTarget();

                // The same map of code, result (the response content as a string) and msg feeds
                // both the t_comment.newReply page call and the RxBus post, so the page and the
                // listeners see identical data.
                HashMap<String, Object> callbackParams = new HashMap<>();
                callbackParams.put("code", commentPoster.getApiResponseCode());
                callbackParams.put("result", commentPoster.getResponseContent().toString());
                callbackParams.put("msg", commentPoster.getResopnseMessage());
                String js = JsCallbackUtils.buildJsCall(callbackParams, "t_comment.newReply");
                Timber.e("js = %s", js);
                JsCallbackUtils.evaluateJs(webViewLayout, js);
                //发送回复评论成功的事件
                RxBus.get().post("tag.comment.reply.success", callbackParams);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content, int errorCode, JSONObject errJson) {
                // On failure the reply target fields are not cleared, so sending again posts to
                // the same comment.
                loadingView.dismiss();
                Toaster.showToast(ForumsCommentDetailActivity.this, HttpResultTipUtils.getFailureTip(ForumsCommentDetailActivity.this, error, statusCode, content));
            }
        });
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        // The jump menu is added only when a ForumTopic came with the intent, because its click
        // handler needs that topic.
        if (getForumTopic() != null) {
            ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_nav_jump_to_forums_btn, this);
        }
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItemWrapper) {
        // Opens the topic screen for the ForumTopic that was passed in with the intent.
        StoryNavigator.getInstance().openForumsTopic(this, getForumTopic());
    }
}

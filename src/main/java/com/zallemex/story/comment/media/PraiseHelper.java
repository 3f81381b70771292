/*
 * Sends a like request for a forum item and broadcasts the outcome on RxBus. On success it logs an
 * analytics event when both the event id and the attribute key are non-empty, then posts
 * "tag.praise.success" carrying the forum id. On failure it posts "tag.praise.failure" with the id
 * and response code, then toasts a failure tip. The request runs asynchronously, so the method
 * returns before either outcome.
 */
package com.zallemex.story.comment.media;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.forums.request.LikeRequest;

import org.json.JSONObject;

public class PraiseHelper {

    public static void submitPraise(Context context, String forumId, String toUid, int type, String eventId, String attributeKey) {
        LikeRequest likeRequest = new LikeRequest();
        likeRequest.setForumId(forumId);
        likeRequest.setType(type);
        likeRequest.setToUid(toUid);
        likeRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(attributeKey)) {
                    UMengEventUtils.onEvent(eventId, attributeKey);
                }
                Intent intent = new Intent();
                // forumId must parse as a long; otherwise Long.parseLong throws inside this
                // callback.
                intent.putExtra("intent.extra.resource.id", Long.parseLong(forumId));
                RxBus.get().post("tag.praise.success", intent);
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
                Intent intent = new Intent();
                intent.putExtra("intent.extra.resource.id", Long.parseLong(forumId));
                intent.putExtra("intent.extra.response.code", code);
                RxBus.get().post("tag.praise.failure", intent);
                Toaster.showToast(context, HttpResultTipUtils.getFailureTip(context, throwable, code, content));
            }
        });
    }

}

/*
 * Posts a comment on a forum thread from router parameters, with or without pictures. run copies
 * the parameters into the shared ForumReplyRequest, then takes one of two routes. It either sends
 * the reply at once, or it first compresses the pictures, uploads the files through
 * PhotoUploadRequest, comma-joins the returned URLs into the request's picture field and then
 * sends the reply. Each stage reports on RxBus under the "tag.forums.comment.before",
 * "tag.forums.comment.failure" and "tag.forums.comment.success" tags, and shows a toast on each
 * final outcome. Both request objects are fields, so every run on one router reuses them.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.router.Router;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.babyalbums.request.PhotoUploadRequest;
import com.zallemex.story.babyalbums.util.ImageCompressor;
import com.zallemex.story.common.widget.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ForumCommentRouter extends Router.RouterCallback {
    private String forumId;
    private String content;
    private List<String> pictureUrls;

    private String toUid;
    /**
     * Created once per router and reused by every run. replyRequest carries the values set in run
     * into the asynchronous callbacks below.
     */
    private PhotoUploadRequest pictureProvider = new PhotoUploadRequest();
    private ForumReplyRequest replyRequest = new ForumReplyRequest();

    @Override
    public void run(Map<String, Object> params) {
        // These casts are unchecked, and a missing key yields null. A null or empty picture list
        // selects the text-only route below.
        pictureUrls = (List<String>) params.get("intent.extra.picture.url.list");
        forumId = (String) params.get("intent.extra_forums_detail_id");
        content = (String) params.get("intent.extra.comment.content");
        toUid = (String) params.get("intent.extra.to.uid");
        replyRequest.setForumId(forumId);
        replyRequest.setContent(content);
        replyRequest.setToUid(toUid);
        // Clears any picture string that an earlier run left in the reused request.
        // ForumReplyRequest adds "pic" only when this is non-empty, so a text-only comment is then
        // sent without it.
        replyRequest.setPictureUrl(null);

        if (pictureUrls == null || pictureUrls.isEmpty()) {
            postCommentWithoutPictures();
        } else {
            uploadPicturesThenComment();
        }
    }

    /**
     * 压缩图片然后发表评论
     */
    private void uploadPicturesThenComment() {
        // Posted here so listeners hear about the comment before compression starts. The upload
        // and the reply each post "before" again from their own onBefore.
        RxBus.get().post("tag.forums.comment.before", "");
        new ImageCompressor(BunnyEarsStoryApplication.getInstance()).setCallback(new ImageCompressor.CompressCallback() {
            @Override
            public void onSuccess(final List<File> files) {
                postCommentWithPictures(files);
            }

            @Override
            public void onError(Throwable throwable) {
                // A compression error ends the flow here: nothing is uploaded and no reply is
                // sent.
                Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.comment_failure);
                RxBus.get().post("tag.forums.comment.failure", "");
            }
        }).compressAll(pictureUrls);
    }

    /**
     * 先上传图片然后回复评论
     */
    private void postCommentWithPictures(final List<File> files) {
        pictureProvider.setFiles(files);
        pictureProvider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                RxBus.get().post("tag.forums.comment.before", "");
            }

            @Override
            public void onSuccess() {
                // Each uploaded URL is looked up by the compressed file's absolute path, in the
                // order of the files list. This keeps the pictures in the order the compressor
                // returned them.
                ArrayMap client = pictureProvider.getUploadedUrls();
                List<String> result = new ArrayList<>();
                for (File file : files) {
                    result.add((String) client.get(file.getAbsolutePath()));
                }
                // Joins the URLs with commas and no trailing comma. For example, ["a.jpg",
                // "b.jpg"] becomes "a.jpg,b.jpg", and a single URL is used as is.
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < result.size(); i++) {
                    builder.append(result.get(i));
                    if (i != result.size() - 1) {
                        builder.append(",");
                    }
                }
                replyRequest.setPictureUrl(builder.toString());
                // With the picture field now set, the text-only route sends it, so both routes end
                // in the same reply request.
                postCommentWithoutPictures();
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
                // An upload failure shows a tip built from the throwable, code and content, then
                // posts the failure event. No reply is sent.
                String failureTip = HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), throwable, code, content);
                Toaster.showToast(BunnyEarsStoryApplication.getInstance(), failureTip);
                RxBus.get().post("tag.forums.comment.failure", "");
            }
        });
    }

    /**
     * 直接回复评论
     */
    private void postCommentWithoutPictures() {
        replyRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                RxBus.get().post("tag.forums.comment.before", "");
            }

            @Override
            public void onSuccess() {
                Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.comment_success);
                Map<String, Object> map = new HashMap<>();
                // Subscribers receive a map with "code", "result" (the response content as a
                // string) and "msg", taken from the finished reply request.
                map.put("code", replyRequest.getApiResponseCode());
                String responseContent = replyRequest.getResponseContent().toString();
                map.put("result", responseContent);
                String responseMessage = replyRequest.getResopnseMessage();
                map.put("msg", responseMessage);
                RxBus.get().post("tag.forums.comment.success", map);
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
                // Same handling as an upload failure: a tip toast plus the failure event, with an
                // empty string as the payload.
                String failureTip = HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), throwable, code, content);
                Toaster.showToast(BunnyEarsStoryApplication.getInstance(), failureTip);
                RxBus.get().post("tag.forums.comment.failure", "");
            }
        });
    }
}

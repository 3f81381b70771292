/*
 * Posts a comment or reply for a video. Callers set the fields through setters, buildRequestParams
 * copies them into the request parameters, and loadData sends them to the forums endpoint with
 * mode 2, whereas the read requests alongside it pass 1. The response body is not parsed.
 */
package com.zallemex.story.video.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class CommentSubmit extends SignedDataProvider {

    private String id;              //视频id
    private String toCid;   //回复id
    private String root;            //如果有，评论id
    private String comment; //评论内容
    private String uidTo;   //目标用户id
    private String voice;

    public void setId(String id) {
        this.id = id;
    }

    public void setToCid(String toCid) {
        this.toCid = toCid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUidTo(String uidTo) {
        this.uidTo = uidTo;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap header) {
        // id and comment are always put, even when null. The four optional fields are added only
        // when non-empty. A top-level comment sends just id and comment, while a reply to comment
        // 12 from user 7 also sends to_cid=12 and uid_to=7.
        header.put("id", id);
        if (!TextUtils.isEmpty(toCid)) {
            header.put("to_cid", toCid);
        }
        if (!TextUtils.isEmpty(root)) {
            header.put("root", root);
        }
        header.put("comment", comment);
        if (!TextUtils.isEmpty(uidTo)) {
            header.put("uid_to", uidTo);
        }
        if(!TextUtils.isEmpty(voice)){
            header.put("voice", voice);
        }
        super.buildRequestParams(url, header);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(id);
    }

    @Override
    protected void clearAllData() {
        voice = null;
        toCid = null;
        root = null;
        id = null;
        comment = null;
        uidTo = null;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/video/forums.html", 2, listener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}

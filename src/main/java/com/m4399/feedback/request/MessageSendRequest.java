/*
 * Sends one feedback message's text and, when the call succeeds, writes the server's id and
 * dateline back onto that same message object. setMessage has to be called before loadData,
 * because building the parameters reads the message content. Besides the base parameters, it sends
 * the platform as "category" and, when non-empty, the user agent as "keyword".
 */
package com.m4399.feedback.request;

import android.text.TextUtils;

import com.m4399.feedback.model.FeedbackMessage;
import com.m4399.feedback.controllers.FeedbackManager;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class MessageSendRequest extends FeedbackRequest {

    private FeedbackMessage message;

    public void setMessage(FeedbackMessage message) {
        this.message = message;
    }

    @Override

    protected void parseResponseData(JSONObject responseData) {
        // Updates the caller's object in place instead of creating a new message, so any list that
        // holds it sees the new id and time.
        if (message != null) {
            message.setId(JSONUtils.getInt("id", responseData));
            message.setDateline(JSONUtils.getLong("dateline", responseData));
        }
    }

    @Override
    protected void buildSignRequestParams(String url, android.support.v4.util.ArrayMap<String, String> params) {
        super.buildSignRequestParams(url, params);
        params.put("msg", message.getContent());
        params.put("category", FeedbackManager.getInstance().getPlatform());
        // "keyword" is left out when getUserAgent returns null or an empty string.
        if (!TextUtils.isEmpty(FeedbackManager.getInstance().getUserAgent())) {
            params.put("keyword", FeedbackManager.getInstance().getUserAgent());
        }
    }

    @Override
    public boolean isEmpty() {
        // No response data is kept, so the request never reports itself empty.
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected String getApiPath() {
        return "/v1.0/feedback-send.html";
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}

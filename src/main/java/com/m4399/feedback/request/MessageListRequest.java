/*
 * Fetches pages of feedback messages and keeps them in one sorted list across loads. The
 * parameters add the start key and a page size, which is 50 unless setLimit changes it.
 * parseResponseData merges each parsed message into messages, replacing any entry with the same
 * id, then sorts the list. It also tracks the highest id among type 2 messages, stores it in
 * shared preferences under "max_msg_id" and keeps that message in latestReply. addMessage appends
 * a locally made message, giving it a time and id based on the last entry when it has no time yet.
 */
package com.m4399.feedback.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.m4399.feedback.AppNativeHelper;
import com.m4399.feedback.FeedbackChecker;
import com.m4399.feedback.model.FeedbackMessage;
import com.m4399.feedback.controllers.FeedbackManager;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListRequest extends FeedbackRequest {

    private final int defaultLimit = 50;
    private final ArrayList<FeedbackMessage> messages = new ArrayList<>();
    private int limit = defaultLimit;
    private FeedbackMessage latestReply;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    protected void buildSignRequestParams(String url, android.support.v4.util.ArrayMap<String, String> params) {
        super.buildSignRequestParams(url, params);
        params.put("startKey", getStartKey());
        params.put("limit", String.valueOf(limit));
    }

    public ArrayList<FeedbackMessage> getMessages() {
        return messages;
    }

    @Override
    protected void parseResponseData(JSONObject responseObject) {
        if (responseObject.has("next")) {
            // A nonzero "next" means more pages; when the key is absent, haveMore keeps its
            // previous value.
            haveMore = JSONUtils.getInt("next", responseObject) != 0;
        }
        // A start key of "-1" always ends paging, even when "next" says otherwise.
        if (getStartKey().equals("-1")) {
            haveMore = false;
        }
        JSONArray array = JSONUtils.getJSONArray("data", responseObject);
        // Starts from the stored maximum, so only newer type 2 messages update latestReply: e.g.
        // stored 40 with replies 38 and 45 sets latestReply to id 45 and stores 45.
        int maxId = getMaxMsgId();
        for (int i = 0; i < array.length(); i++) {
            JSONObject raw = JSONUtils.getJSONObject(i, array);
            FeedbackMessage message = new FeedbackMessage();
            message.parse(raw);
            if (message.getType() == 2 && maxId < message.getId()) {
                latestReply = message;
                maxId = message.getId();
            }
            // The loop breaks right after the removal, so the list is not iterated again after it
            // changes; a reloaded id replaces its old entry instead of adding a duplicate.
            for (FeedbackMessage item : messages) {
                if (item.getId() == message.getId()) {
                    messages.remove(item);
                    break;
                }
            }
            messages.add(message);
        }
        saveMaxMsgId(maxId);
        // Sorting happens after the merge, so old and new items end up in FeedbackMessage's own
        // order.
        Collections.sort(messages);
    }

    private static final String FEEDBACK_PREFERENCES = "feedback";

    private int getMaxMsgId() {
        SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences(FEEDBACK_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getInt("max_msg_id", 0);
    }

    private void saveMaxMsgId(int maxId) {
        SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences(FEEDBACK_PREFERENCES, Context.MODE_PRIVATE);
        // Zero means no reply id has been seen yet, so it is not written.
        if (maxId != 0) {
            sp.edit().putInt("max_msg_id", maxId).apply();
        }
    }


    @Override
    protected String buildSignValue(String signKey) {
        String channel = FeedbackManager.getInstance().getChannel();
        FeedbackChecker.checkChannel(channel);
        return AppNativeHelper.getMd5(signKey, channel);
    }

    public void addMessage(FeedbackMessage message) {
        long currentDateTime = System.currentTimeMillis() / 1000L;
        // Only messages without a dateline get a time and id here; messages that already have one
        // are added unchanged.
        if (message.getDateline() == 0) {
            if (messages.size() > 0) {
                FeedbackMessage lastFeedbackMessage = messages.get(messages.size() - 1);
                // Keeps times increasing: if the last entry is dated after the current second,
                // e.g. last 1000 and now 990, the new message gets 1001; its id is the last id
                // plus one.
                if (lastFeedbackMessage.getDateline() > currentDateTime) {
                    message.setDateline(lastFeedbackMessage.getDateline() + 1);
                } else {
                    message.setDateline(currentDateTime);
                }
                message.setId(lastFeedbackMessage.getId() + 1);
            } else {
                // With an empty list only the time is set, and the id is left as it was.
                message.setDateline(currentDateTime);
            }
        }
        // Appended without sorting, so it stays after the existing entries until the next parse
        // sorts the list.
        messages.add(message);
    }

    @Override
    public boolean isEmpty() {
        return messages.isEmpty();
    }

    @Override
    protected void clearAllData() {
        messages.clear();
    }

    @Override
    protected String getApiPath() {
        return "/v1.0/feedback-get.html";
    }

    @Override
    protected int getApiType() {
        return 3;
    }
}

package com.zallemex.story.message.notification;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.message.MessageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表: the messages of one class (1 replies, 2 likes, 3 system notices; 0 all), page by page.
 * Every page also carries the user's unread total, which refreshes the red dots.
 */
public class MessageListLoader extends SignedDataProvider implements IPageDataProvider {

    private int noticeClass;
    private List<MessageItem> messages = new ArrayList<>();

    public void setNoticeClass(int noticeClass) {
        this.noticeClass = noticeClass;
    }

    public List<MessageItem> getMessages() {
        return messages;
    }

    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        requestParams.put("type", noticeClass);
        requestParams.put("startKey", getStartKey());
        super.buildRequestParams(path, requestParams);
    }

    @Override
    protected void parseResponseData(JSONObject json) {
        JSONArray list = JSONUtils.getJSONArray("list", json);
        for (int i = 0; i < list.length(); i++) {
            MessageItem item = new MessageItem();
            item.parse(JSONUtils.getJSONObject(i, list));
            messages.add(item);
        }
        MessageRedDotHelper.setUnreadCount(JSONUtils.getInt("unreadNum", json));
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
    protected int getApiType() {
        return 4;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/message/list.html", 1, listener);
    }
}

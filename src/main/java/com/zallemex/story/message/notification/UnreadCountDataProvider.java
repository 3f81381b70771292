package com.zallemex.story.message.notification;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 未读消息数: the unread count of each message class (unread{"1":n,"2":n,"3":n}), their total
 * (unreadNum), and whether the server still holds the user's session (isLogin).
 */
public class UnreadCountDataProvider extends SignedDataProvider {

    private boolean loggedIn;
    private int total;
    private JSONObject unread;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * @param noticeClass 1 replies, 2 likes, 3 system notices
     */
    public int getUnreadCount(int noticeClass) {
        return JSONUtils.getInt(String.valueOf(noticeClass), unread);
    }

    @Override
    protected void parseResponseData(JSONObject json) {
        loggedIn = JSONUtils.getBoolean("isLogin", json);
        total = JSONUtils.getInt("unreadNum", json);
        unread = JSONUtils.getJSONObject("unread", json);
        MessageRedDotHelper.setUnreadCount(total);
    }

    @Override
    public boolean isEmpty() {
        return unread == null;
    }

    @Override
    protected void clearAllData() {
        loggedIn = false;
        total = 0;
        unread = null;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/message/unreadCount.html", 1, listener);
    }
}

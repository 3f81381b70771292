package com.zallemex.story.message.notification;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * Marks one message read on the server (POST id).
 */
public class NewsDetailDataProvider extends SignedDataProvider {

    private Long messageId;

    public NewsDetailDataProvider(Long messageId) {
        this.messageId = messageId;
    }

    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        requestParams.put("id", messageId);
        super.buildRequestParams(path, requestParams);
    }

    @Override
    protected void parseResponseData(JSONObject json) {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/message/read.html", 2, listener);
    }
}

/*
 * Builds the request that uploads push client ids. Callers add one id per channel.
 * buildRequestParams turns them into a JSON array parameter named pushData before the signed base
 * class adds its own parameters. loadData sends the request to the pushInfo path. Response data is
 * ignored, and isEmpty always reports false.
 */
package com.zallemex.story.manager.push;

import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import util.log.Logger;

/**
 * 上传push信息接口
 */
public class PushInfoRequest extends SignedDataProvider {

    public static final int PUSH_CHANNEL_ALL = 0; // 所有渠道
    public static final int PUSH_CHANNEL_GETUI = 1; // 个推
    public static final int PUSH_CHANNEL_JIGUANG = 2; // 极光

    /**
     * Maps channel to client id, so a second id for the same channel replaces the first.
     */
    private HashMap<Integer, String> pushClientIds = new HashMap<>();

    public void addClientId(int channel, String id) {
        // Empty ids are dropped, so a channel without an id never appears in pushData.
        if(!TextUtils.isEmpty(id)){
            pushClientIds.put(channel, id);
        }
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void parseResponseData(JSONObject data) {
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap httpRequestParams) {
        if (pushClientIds != null && pushClientIds.size() > 0) {
            // Example: ids for channels 1 and 2 give
            // [{"channel":1,"clientId":…},{"channel":2,"clientId":…}] in HashMap key order. With
            // no ids, pushData is left out.
            JSONArray pushIdsData = new JSONArray();
            for(Integer channel : pushClientIds.keySet()) {
                JSONObject data = new JSONObject();
                try {
                    data.put("channel", channel);
                    data.put("clientId", pushClientIds.get(channel));
                    pushIdsData.put(data);
                } catch (Exception e) {
                    Logger.debug(e);
                }
            }
            httpRequestParams.put("pushData", pushIdsData.toString());
        }
        // Runs after pushData is added, so the base class builds on the full parameter map.
        super.buildRequestParams(url, httpRequestParams);
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.0/app/pushInfo.html", 1, loadPageEventListener);
    }
}

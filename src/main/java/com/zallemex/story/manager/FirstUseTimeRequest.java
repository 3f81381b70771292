/*
 * Sends a request to the first-use-time endpoint carrying the device's unique id, plus the user id
 * when someone is logged in; the response data is not parsed and nothing is cleared.
 */
package com.zallemex.story.manager;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.DeviceUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;

import org.json.JSONObject;

public class FirstUseTimeRequest extends SignedDataProvider {

    @Override
    protected void clearAllData() {
    }

    @Override
    public boolean isEmpty() {
        // Returns false whatever the response contained.
        return false;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject data) {

    }

    @Override
    protected void buildRequestParams(String key, android.support.v4.util.ArrayMap params) {
        params.put("deviceId", DeviceUtils.getUniqueID());
        // uid is added only for a logged-in user. Both parameters are put before delegating, so
        // the base implementation receives the filled map.
        if (ConfigManager.getInstance().isLoggedIn()) {
            params.put("uid", ConfigManager.getInstance().getCurrentUser().getUid());
        }
        super.buildRequestParams(key, params);
    }

    @Override
    public void loadData(ILoadPageEventListener callback) {
        String url = "app/android/v1.0/app/firstUseTime.html";
        super.loadData(url, 2, callback);
    }
}

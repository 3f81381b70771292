/*
 * Tells the server about a udid change: callers set the old and new udid, then loadData posts both
 * to the newUdid endpoint with method 2 and api type 4. The response is ignored and isEmpty is
 * always false.
 */
package com.m4399.framework.providers.udid;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;

import org.json.JSONObject;

public class PostNewUdidProvider extends NetworkDataProvider {
    //旧udid
    private String oldUdid;
    //新udid
    private String newUdid;

    public void setOldUdid(String oldUdid) {
        this.oldUdid = oldUdid;
    }

    public void setNewUdid(String newUdid) {
        this.newUdid = newUdid;
    }
    @Override
    protected void buildRequestParams(String api, ArrayMap requestParams) {
        // The fields are read when the request is built, so both setters must be called before
        // loadData.
        requestParams.put("newUdid", newUdid);
        requestParams.put("oldUdid", oldUdid);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject responseData) {

    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v3.0/software-newUdid.html", 2, loadPageEventListener);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

/*
 * Sends the head image value given to the constructor to the update endpoint and ignores the
 * response body. isEmpty is always false, and the image value is the only state this class keeps.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;

import org.json.JSONObject;

import com.zallemex.story.api.SignedDataProvider;

public class UpdateHeadImgProvider extends SignedDataProvider {

    private String headImg;

    public UpdateHeadImgProvider(String img) {
        headImg = img;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void buildRequestParams(String uri, ArrayMap params) {
        // The constructor's value is sent as is, under "headImg".
        params.put("headImg", headImg);
        super.buildRequestParams(uri, params);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener l) {
        super.loadData("app/android/v1.0/user/updateHeadImg.html", 2, l);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}

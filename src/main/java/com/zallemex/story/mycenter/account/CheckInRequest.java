/*
 * Posts a daily check-in carrying the day count given to the constructor. It reads back the day
 * number and the award count. Only the day has a getter; the award count stays in awardNum.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInRequest extends SignedDataProvider {

    private int day;
    private int awardNum;
    private int signedDay;

    public int getDay() {
        return day;
    }

    public CheckInRequest(int signedDay) {
        this.signedDay = signedDay;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // The day is read from the top level of the reply, while the award count sits one level
        // down, under "num" inside the "award" object.
        day = JSONUtils.getInt("day",jsonObject);
        JSONObject awardObject = JSONUtils.getJSONObject("award",jsonObject);

        try {
            // getInt throws JSONException when "num" is missing or not a number. The exception is
            // only printed, and awardNum keeps its earlier value, 0 on a fresh instance.
            awardNum = awardObject.getInt("num");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {

        // signedDay has no setter, so it is always the value the constructor received.
        params.put("signedDay",signedDay);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/task/checkIn.html",2,listener);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

/*
 * Sends one contact string to the feedback save endpoint. It keeps the base signed parameters and
 * adds the value under "contacts", so setContact has to be called before loadData. The response is
 * only logged and nothing is stored, so isEmpty returns false and clearAllData has nothing to
 * clear.
 */
package com.m4399.feedback.request;

import common.log.Logger;

import org.json.JSONObject;

public class ContactSaveRequest extends FeedbackRequest {

    private String contact;

    public void setContact(String contact) {
        this.contact = contact;
    }


    @Override
    protected void buildSignRequestParams(String url, android.support.v4.util.ArrayMap<String, String> params) {
        super.buildSignRequestParams(url, params);
        // Read when the parameters are built at send time, so the value must already be set by
        // then.
        params.put("contacts", contact);
    }

    @Override
    protected void parseResponseData(JSONObject responseData) {
        Logger.log(responseData.toString());
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected String getApiPath() {
        return "/v1.0/feedback-save.html";
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}

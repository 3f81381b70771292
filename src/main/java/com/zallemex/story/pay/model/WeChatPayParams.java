/*
 * Holds the WeChat Pay parameters returned when an order is placed, parsed as strings from the
 * server's JSON. The prepay id alone decides whether the result is usable, and clear() nulls every
 * field.
 */
package com.zallemex.story.pay.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Business：微信支付下单接口返回的支付参数（payType 89），由WeChatPayLauncher填入PayReq
 */
public class WeChatPayParams extends ServerModel {

    private String orderId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    @Override
    public void parse(JSONObject jsonObject) {
        orderId = JSONUtils.getString("orderId", jsonObject);
        // The keys must match the response exactly: they are all lower case ("partnerid",
        // "prepayid", "noncestr", "timestamp") except "orderId", which is camel case.
        partnerId = JSONUtils.getString("partnerid", jsonObject);
        prepayId = JSONUtils.getString("prepayid", jsonObject);
        // "package" is a Java keyword, so the value is held in packageValue.
        packageValue = JSONUtils.getString("package", jsonObject);
        nonceStr = JSONUtils.getString("noncestr", jsonObject);
        timeStamp = JSONUtils.getString("timestamp", jsonObject);
        sign = JSONUtils.getString("sign", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // Without a prepay id the result counts as empty, even when the other fields are set.
        return TextUtils.isEmpty(prepayId);
    }

    @Override
    public void clear() {
        orderId = null;
        partnerId = null;
        prepayId = null;
        packageValue = null;
        nonceStr = null;
        timeStamp = null;
        sign = null;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}

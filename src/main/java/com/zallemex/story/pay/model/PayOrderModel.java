/*
 * Holds the create-order reply whose params string AliPayHelper passes to PayTask; parse reads
 * params and orderId from the JSON.
 */
package com.zallemex.story.pay.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Business：AlipayOrderModel
 */
public class PayOrderModel extends ServerModel {

    private String orderId;
    /**
     * Starts as an empty string, but clear sets it to null.
     */
    private String params = "";

    @Override
    public void parse(JSONObject jsonObject) {
        params = JSONUtils.getString("params", jsonObject);
        orderId = JSONUtils.getString("orderId", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends on orderId alone; a reply with params but no orderId counts as empty.
        return TextUtils.isEmpty(orderId);
    }

    @Override
    public void clear() {
        orderId = null;
        params = null;
    }

    public String getParams() {
        return params;
    }

    public String getOrderId() {
        return orderId;
    }
}

/*
 * Wraps the map returned by an Alipay payment call, picking out the status, result, memo, goods
 * type and order number by key.
 */
package com.zallemex.story.pay.model;

import android.text.TextUtils;

import java.util.Map;

public class AlipayResult {

    public AlipayResult(Map<String, String> rawResult) {
        // A null map leaves every string field null and goodsType 0.
        if (rawResult == null) {
            return;
        }

        // Unknown keys are ignored, and the order of keys does not matter.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            } else if (TextUtils.equals(key, "goodsType")) {
                // A non-numeric value makes Integer.valueOf throw NumberFormatException.
                goodsType = Integer.valueOf(rawResult.get(key));
            } else if (TextUtils.equals(key, "orderNo")) {
                orderNo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    private String resultStatus;

    private String result;

    private String memo;

    private int goodsType;

    private String orderNo;

    public String getResultStatus() {
        return resultStatus;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public String getOrderNo() {
        return orderNo;
    }

}

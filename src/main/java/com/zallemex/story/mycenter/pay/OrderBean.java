package com.zallemex.story.mycenter.pay;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * One VIP order record from "data" of the VIP order list. Times, amount and pay type stay as the
 * server strings; status is 30 waiting, 40 failed, 50 paid.
 */
public class OrderBean extends ServerModel {

    private String title;
    private int status;
    private String amount;
    private String startTime;
    private String expireTime;
    private String payTime;
    private String payType;
    private String orderNo;

    @Override
    public void parse(JSONObject jsonObject) {
        title = JSONUtils.getString("title", jsonObject);
        status = JSONUtils.getInt("status", jsonObject);
        amount = JSONUtils.getString("price", jsonObject);
        startTime = JSONUtils.getString("start_time", jsonObject);
        expireTime = JSONUtils.getString("expire_time", jsonObject);
        payTime = JSONUtils.getString("pay_time", jsonObject);
        payType = JSONUtils.getString("pay_type", jsonObject);
        orderNo = JSONUtils.getString("order_id", jsonObject);
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayType() {
        return payType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

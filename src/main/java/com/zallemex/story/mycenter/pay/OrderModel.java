/*
 * Holds one order parsed from the server: type, title, amount, order id, status, and creation and
 * payment times. Only parse sets fields. clear does nothing and isEmpty returns false, so these
 * checks never report an order as empty.
 */
package com.zallemex.story.mycenter.pay;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class OrderModel extends ServerModel {

    private int orderType;
    private String title;//标题.
    /**
     * The amount is read as a float from the "order_bean" key.
     */
    private float orderBean; //金额.
    private String orderId;
    /**
     * Both times are kept as the raw strings from the reply, not parsed into dates.
     */
    private String payTime;
    private int status;
    private String createTime;//订单日期

    public OrderModel() {
    }

    public int getOrderType() {
        return orderType;
    }

    public String getTitle() {
        return title;
    }

    public float getOrderBean() {
        return orderBean;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        orderType = JSONUtils.getInt("order_type",jsonObject);
        title = JSONUtils.getString("title",jsonObject);
        orderId = JSONUtils.getString("order_id",jsonObject);
        status = JSONUtils.getInt("status",jsonObject);
        createTime = JSONUtils.getString("create_time",jsonObject);
        payTime = JSONUtils.getString("pay_time",jsonObject);
        orderBean = JSONUtils.getFloat("order_bean",jsonObject);
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

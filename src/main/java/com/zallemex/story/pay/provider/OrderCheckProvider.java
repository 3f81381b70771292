/*
 * Asks the server for the payment status of one order; both status fragments poll it. The caller
 * sets the order id once, and each loadData sends it. parseResponseData then overwrites the
 * status, bean, charge bean, VIP flag and VIP expiry. clearAllData does nothing, so between
 * replies the getters return the last reply's values.
 */
package com.zallemex.story.pay.provider;

import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * Business：检查订单支付状态接口
 */
public class OrderCheckProvider extends SignedDataProvider implements IPageDataProvider {

    // 请求参数
    private String orderId;

    // 返回参数
    private int status;
    /**
     * The status screens read bean and the VIP fields only when status is 50.
     */
    private float bean;
    private float chargeBean;
    private boolean vip;
    private long vipExpireTime;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 40：支付失败；
     * 50：支付成功。
     */
    public int getStatus() {
        return status;
    }

    /**
     * Tbi充值返回充值Tbi数量 (50)
     */
    public float getBean() {
        return bean;
    }

    /**
     * vip开通返回，开通标志 (50)；
     */
    public boolean isVip() {
        return vip;
    }

    /**
     * vip开通返回，到期时间 (50)
     */
    public long getVipExpireTime() {
        return vipExpireTime;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        params.put("orderId", orderId);
        super.buildRequestParams(url, params);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // All five fields are assigned on every reply, so values from an earlier reply never
        // outlive a later one.
        status = JSONUtils.getInt("status", jsonObject);
        bean = JSONUtils.getFloat("bean", jsonObject);
        chargeBean = JSONUtils.getFloat("charge_bean", jsonObject);
        vip = JSONUtils.getBoolean("is_vip", jsonObject);
        vipExpireTime = JSONUtils.getLong("vip_expire_time", jsonObject);
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    public boolean isEmpty() {
        // Empty only when no order id was set, whatever the replies held.
        return TextUtils.isEmpty(orderId);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/order/checkOrder.html", 1, listener);
    }
}

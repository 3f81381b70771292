/*
 * Loads pages of VIP orders using the parent's start key, appending each parsed OrderBean to the
 * list that getOrders returns. clearAllData empties that list, and isEmpty reports whether it
 * holds nothing.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.mycenter.pay.OrderBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipOrderListProvider extends SignedDataProvider implements IPageDataProvider {

    private List<OrderBean> orders;

    public VipOrderListProvider() {
        orders = new ArrayList<>();
    }

    public List<OrderBean> getOrders() {
        return orders;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // Appends to orders, so entries from earlier pages stay until clearAllData runs.
        JSONArray jsonArray = JSONUtils.getJSONArray("data",jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            OrderBean orderBean = new OrderBean();
            orderBean.parse(JSONUtils.getJSONObject(i,jsonArray));
            orders.add(orderBean);
        }
    }

    @Override
    protected void buildRequestParams(String uri, ArrayMap params) {
        params.put("startKey", getStartKey());
        super.buildRequestParams(uri, params);
    }

    @Override
    public boolean isEmpty() {
        // The null check covers a list that was never created, though the constructor always
        // creates one.
        return orders == null || orders.isEmpty();
    }

    @Override
    protected void clearAllData() {
        orders.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener l) {
        super.loadData("app/android/v1.0/order/vipOrderList.html", 1, l);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}

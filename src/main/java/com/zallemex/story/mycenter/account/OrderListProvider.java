/*
 * Loads pages of orders from the order list endpoint, using the parent's start key for paging.
 * Each parsed OrderModel is appended to the list that getOrders returns, isEmpty reflects that
 * list, and clearAllData empties it.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.mycenter.pay.OrderModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListProvider extends SignedDataProvider implements IPageDataProvider {

    private List<OrderModel> orders = new ArrayList<>();

    public List<OrderModel> getOrders() {
        return orders;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // Entries are appended rather than replaced, so earlier pages stay in orders until
        // clearAllData runs.
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            OrderModel order = new OrderModel();
            order.parse(JSONUtils.getJSONObject(i, jsonArray));
            orders.add(order);
        }
    }

    @Override
    protected void buildRequestParams(String uri, ArrayMap params) {
        // getStartKey comes from the parent and selects which page is requested.
        params.put("startKey", getStartKey());
        super.buildRequestParams(uri, params);
    }

    @Override
    public boolean isEmpty() {
        return orders.isEmpty();
    }

    @Override
    protected void clearAllData() {
        orders.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener l) {
        super.loadData("app/android/v1.0/order/orderList.html", 1, l);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}

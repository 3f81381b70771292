/*
 * Loads recharge options, optionally filtered by price, and parses an optional vipAd item. Options
 * are appended to items in response order, and the index of the option flagged as default is
 * recorded. getItems, getSelectedIndex and getVipAd expose the parsed result.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.TypeItem;
import com.zallemex.story.mycenter.pay.RechargeOptionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TbOrderListProvider extends SignedDataProvider implements IPageDataProvider {

    private TypeItem vipAd;
    /**
     * Stays 0 when no option has default flag 1. If several do, the last one wins; for example,
     * flags on indexes 1 and 3 give 3.
     */
    private int selectedIndex;
    private String price;
    private List<RechargeOptionModel> items = new ArrayList<>();

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        JSONArray jsonArray = JSONUtils.getJSONArray("list",jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            RechargeOptionModel option = new RechargeOptionModel();
            option.parse(JSONUtils.getJSONObject(i,jsonArray));
            // Each option keeps its own position in the list.
            option.setSelectedPosition(i);
            items.add(option);
            if(option.getDefaultFlag() == 1){
                selectedIndex = i;
            }
        }
        // If vipAd is absent, any vipAd from an earlier load is kept.
        if(jsonObject.has("vipAd")){
            JSONObject vipObject = JSONUtils.getJSONObject("vipAd", jsonObject);
            vipAd = new TypeItem();
            vipAd.parse(vipObject);
        }
    }

    @Override
    protected void buildRequestParams(String uri, ArrayMap params) {
        // price is sent only when it is non-empty, so null or "" requests the list without it.
        if(!TextUtils.isEmpty(price)){
            params.put("price",price);
        }
        super.buildRequestParams(uri, params);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    protected void clearAllData() {
        // Empties items but leaves selectedIndex and vipAd as they were.
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener l) {
        super.loadData("app/android/v1.0/order/tbList.html", 1, l);
    }

    public List<RechargeOptionModel> getItems() {
        return items;
    }

    public TypeItem getVipAd() {
        return vipAd;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}

/*
 * Parses one VIP package entry from a server JSON object into string fields and a recommend flag,
 * exposed through plain getters. Prices stay as the server's strings with no number conversion,
 * clear() returns every field to null or false, and isEmpty() treats an entry without an id as
 * absent.
 */
package com.zallemex.story.mycenter.pay;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * One VIP package from "list" of the VIP package list. Prices stay as server strings; the code is
 * what createOrder takes in its price slot for a VIP order.
 */
public class VipPackage extends ServerModel {

    private String id;
    private String code;
    private String title;
    private String price;
    private String originalPrice;
    private String subtitle;
    private String renewalText;
    private boolean recommend;

    @Override
    public void parse(JSONObject jsonObject) {
        id = JSONUtils.getString("id", jsonObject);
        code = JSONUtils.getString("code", jsonObject);
        // The display title comes from the "name" key, not a "title" key.
        title = JSONUtils.getString("name", jsonObject);
        price = JSONUtils.getString("price", jsonObject);
        originalPrice = JSONUtils.getString("original_price", jsonObject);
        subtitle = JSONUtils.getString("subtitle", jsonObject);
        renewalText = JSONUtils.getString("renewal_text", jsonObject);
        // Only an is_recommend value of exactly 1 marks the package as recommended; any other
        // integer reads as false.
        recommend = JSONUtils.getInt("is_recommend", jsonObject) == 1;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getRenewalText() {
        return renewalText;
    }

    public boolean isRecommend() {
        return recommend;
    }

    @Override
    public void clear() {
        id = null;
        code = null;
        title = null;
        price = null;
        originalPrice = null;
        subtitle = null;
        renewalText = null;
        recommend = false;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends on the id alone: an entry with a code and a price but a null or
        // zero-length id still counts as empty.
        return TextUtils.isEmpty(id);
    }
}

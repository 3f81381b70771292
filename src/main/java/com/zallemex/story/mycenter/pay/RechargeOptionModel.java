/*
 * Holds one recharge option parsed from the server: id, RMB amount, price string and a default
 * flag. selectedPosition is not read from JSON. Callers set it and read it back through its
 * accessors.
 */
package com.zallemex.story.mycenter.pay;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class RechargeOptionModel extends ServerModel {

    private String optionId ;
    private String rmb;//人民币面额
    private String price;
    /**
     * The raw "is_default" integer, which the model stores without interpreting.
     */
    private int defaultFlag;

    /**
     * Starts at 0 and is touched by neither parse nor clear.
     */
    private int selectedPosition;

    @Override
    public void parse(JSONObject jsonObject) {
        optionId = JSONUtils.getString("id",jsonObject);
        rmb = JSONUtils.getString("rmb",jsonObject);
        price = JSONUtils.getString("price",jsonObject);
        defaultFlag = JSONUtils.getInt("is_default",jsonObject);
    }

    public String getOptionId() {
        return optionId;
    }

    public String getRmb() {
        return rmb;
    }

    public String getPrice() {
        return price;
    }


    public int getDefaultFlag() {
        return defaultFlag;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

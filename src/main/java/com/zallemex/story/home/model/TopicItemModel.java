/*
 * Parses one topic entry from server JSON and exposes it through BookItem. The parsed type serves
 * as its view type, and rect_pic serves as its extra value. Charge data comes from the charge key,
 * and from charge_ext only when that key is present.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class TopicItemModel extends ServerModel implements BookItem{

    private String title;
    private String subtitle;
    private String value;
    private int type;
    private String pic;
    private String rectPic;
    private String sourceNum;
    private int charge;
    private ChargeExt chargeExt;

    @Override
    public void parse(JSONObject jsonObject) {
        title = JSONUtils.getString("title", jsonObject);
        subtitle = JSONUtils.getString("subtitle", jsonObject);
        value = JSONUtils.getString("value", jsonObject);
        // Returned unchanged by getViewType, so the server's type value reaches any caller that
        // picks a view type.
        type = JSONUtils.getInt("type", jsonObject);
        pic = JSONUtils.getString("pic", jsonObject);
        rectPic = JSONUtils.getString("rect_pic", jsonObject);
        sourceNum = JSONUtils.getString("source_num", jsonObject);
        charge  = JSONUtils.getInt("charge", jsonObject);
        if(jsonObject.has("charge_ext")){
            chargeExt = new ChargeExt();
            chargeExt.parse(JSONUtils.getJSONObject("charge_ext",jsonObject));
        }
    }

    @Override
    public boolean isEmpty() {
        // Always false, whatever was parsed.
        return false;
    }

    @Override
    public void clear() {
        title = null;
        subtitle = null;
        type = 0;
        value = null;
        pic = null;
        rectPic = null;
        sourceNum = null;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int getViewType() {
        return type;
    }

    @Override
    public String getSourceNum() {
        return sourceNum;
    }

    @Override
    public String getPic() {
        return pic;
    }

    /**
     * The extra slot carries rect_pic here, where CommonItemModel returns an empty string.
     */
    @Override
    public String getExtra() {
        return rectPic;
    }

    @Override
    public int getCharge() {
        return charge;
    }
}

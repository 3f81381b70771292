/*
 * Parses one generic entry from a server JSON object into text, picture, count and charge fields,
 * and exposes them through BookItem. Its view type is fixed at 0 and its extra value at an empty
 * string, whereas TopicItemModel fills the same interface from a per-item type and rect_pic.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class CommonItemModel extends ServerModel implements BookItem {

    private String value;
    private String title;
    private String subtitle;
    private String pic;
    private String name;
    private String sourceNum;
    private int charge;
    private ChargeExt chargeExt;

    @Override
    public void parse(JSONObject jsonObject) {
        value = JSONUtils.getString("value", jsonObject);
        title = JSONUtils.getString("title", jsonObject);
        subtitle = JSONUtils.getString("subtitle", jsonObject);
        pic = JSONUtils.getString("pic", jsonObject);
        name = JSONUtils.getString("name", jsonObject);
        sourceNum = JSONUtils.getString("source_num", jsonObject);
        charge = JSONUtils.getInt("charge", jsonObject);
        // charge_ext is optional. When the key is absent, chargeExt keeps its previous value,
        // which is null for a new instance.
        if(jsonObject.has("charge_ext")){
            chargeExt = new ChargeExt();
            chargeExt.parse(JSONUtils.getJSONObject("charge_ext",jsonObject));
        }
    }

    @Override
    public boolean isEmpty() {
        // Always false, so an entry whose keys were all missing still counts as non-empty.
        return false;
    }

    @Override
    public void clear() {
        value = null;
        title = null;
        subtitle = null;
        pic = null;
        name = null;
        sourceNum = null;
        charge = 0;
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
    public String getSourceNum() {
        return sourceNum;
    }

    @Override
    public String getPic() {
        return pic;
    }

    @Override
    public int getCharge() {
        return charge;
    }

    @Override
    public int getViewType() {
        // Every CommonItemModel reports the same view type.
        return 0;
    }

    @Override
    public String getExtra() {
        return "";
    }
}

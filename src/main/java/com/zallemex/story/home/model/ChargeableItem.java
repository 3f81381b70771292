/*
 * Maps one entry of a server JSON object onto fields and exposes them through the BookItem
 * getters, so a BookItem list can hold it. parse reads the flat keys first and builds a ChargeExt
 * only when a "charge_ext" key is present. clear resets the six string fields but leaves charge
 * and chargeExt as they are.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class ChargeableItem extends ServerModel implements BookItem {
    /**
     * id
     */
    private String id;
    /**
     * 故事名称
     */
    private String name;
    /**
     * 副标题
     */
    private String subtitle;
    /**
     * 资源数量
     */
    private String sourceNum;
    /**
     * 图片地址
     */
    private String pic;
    /**
     * 矩形图片
     */
    private String rectPic;
    /**
     * 收费类型
     */
    private int charge;
    /**
     * 收费扩展信息
     */
    private ChargeExt chargeExt;

    @Override
    public void parse(JSONObject jsonObject) {
        id = JSONUtils.getString("id", jsonObject);
        name = JSONUtils.getString("name", jsonObject);
        subtitle = JSONUtils.getString("subtitle", jsonObject);
        sourceNum = JSONUtils.getString("source_num", jsonObject);
        pic = JSONUtils.getString("pic", jsonObject);
        rectPic = JSONUtils.getString("rect_pic", jsonObject);
        // charge is kept as the raw int from the JSON, and getCharge returns it unchanged.
        charge = JSONUtils.getInt("charge", jsonObject);
        // Without this key chargeExt is not touched, so a ChargeExt from an earlier parse call on
        // the same object stays in place.
        if (jsonObject.has("charge_ext")) {
            JSONObject chargeExtJson = JSONUtils.getJSONObject("charge_ext", jsonObject);
            chargeExt = new ChargeExt();
            chargeExt.parse(chargeExtJson);
        }
    }

    @Override
    public void clear() {
        id = null;
        name = null;
        subtitle = null;
        sourceNum = null;
        pic = null;
        rectPic = null;
    }

    @Override
    public boolean isEmpty() {
        // Returns false whatever was parsed, so an item whose fields are all unset still counts as
        // present.
        return false;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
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
    public String getRectPic() {
        return rectPic;
    }

    @Override
    public int getCharge() {
        return charge;
    }

    @Override
    public int getItemType() {
        // Every instance reports the fixed type code 3, independent of the parsed charge value.
        return 3;
    }
}

/*
 * Parses a group of stories with its type, title, value, more flag and charge data, and turns the
 * data array into StoryListItemModel entries. For a charged group whose charge_ext has status 0,
 * parse passes the items and the free count to PopupManager.disableItemsFrom. prepareItems later
 * calls PopupManager.enableAll on the same list.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.decoration.PopupManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * StoryGroupModel 分组数据类
 */
 
public class StoryGroupModel extends ServerModel {

    private int type;
    private String title;
    private String value;
    private boolean more;
    private int charge;
    private ChargeExt chargeExt;
    private List<StoryListItemModel> items = new ArrayList<>();

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isMore() {
        return more;
    }

    public List<StoryListItemModel> getItems() {
        return items;
    }

    @Override
    public void clear() {

    }

    @Override
    public void parse(JSONObject jsonObject) {
        type = JSONUtils.getInt("type", jsonObject);
        title = JSONUtils.getString("title", jsonObject);
        value = JSONUtils.getString("value", jsonObject);
        more = JSONUtils.getBoolean("more", jsonObject);
        charge = JSONUtils.getInt("charge", jsonObject);
        // Optional key. Without it chargeExt stays null, and the disabling step below is skipped.
        if(jsonObject.has("charge_ext")){
            chargeExt = new ChargeExt();
            chargeExt.parse(JSONUtils.getJSONObject("charge_ext",jsonObject));
        }
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            StoryListItemModel model = new StoryListItemModel();
            model.parse(JSONUtils.getJSONObject(i, jsonArray));
            items.add(model);
        }
        // Must run after the loop above, because it acts on the items just added. It needs both a
        // nonzero charge and status 0; for example, charge 1 with status 1 leaves the items as
        // parsed.
        if(charge!=0){
            if(chargeExt!=null&&chargeExt.getStatus()==0){
                    PopupManager.disableItemsFrom(items,chargeExt.getFreeNum());
            }
        }
    }

    public void prepareItems(){
        PopupManager.enableAll(items);
    }

    @Override
    public boolean isEmpty() {
        // Empty only when the data array produced no items.
        return items.isEmpty();
    }

    public int getCharge() {
        return charge;
    }

    public ChargeExt getChargeExt() {
        return chargeExt;
    }
}

/*
 * Parses one group of stories from server JSON: its id, name, type, picture, charge fields and a
 * list of StoryListItemModel entries. While parsing, a charged group whose charge extension has
 * status 0 has its list passed to PopupManager.disableItemsFrom along with the free count, and
 * saveStoryList later passes the same list to PopupManager.enableAll. The display type starts as
 * the group type and may be replaced by the first story's type. parse appends to storyList and
 * clear resets nothing, so parsing the same instance twice keeps the earlier items.
 */
package com.zallemex.story.common.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.home.model.ChargeExt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页面故事分组基本信息
 */
public class StoryGroupModel extends ServerModel {
    private String groupId;
    /** 分组名称 */
    private String name;
    /** 类型 */
    private int type;
    private String imageUrl;
    /** “更多”标识 */
    private int more;
    private String recommendId;
    private int charge;
    private ChargeExt chargeExt;
    private ArrayList<StoryListItemModel> storyList = new ArrayList<StoryListItemModel>();
    private int displayType;//显示分组类别
    private int page;//分页

    public int getMore() {
        return more;
    }

    public String getName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<StoryListItemModel> getStoryList() {
        return storyList;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getPage() {
        return page;
    }

    public int getCharge() {
        return charge;
    }

    public ChargeExt getChargeExt() {
        return chargeExt;
    }

    @Override
    public void parse(JSONObject jsonObject) {

        this.groupId = JSONUtils.getString("id", jsonObject);
        this.name = JSONUtils.getString("name", jsonObject);
        this.type = JSONUtils.getInt("type", jsonObject);
        // displayType is first copied from type, so it has a value when the list is empty or the
        // type is 29 or 11 and the override below is skipped.
        this.displayType = this.type;
        this.imageUrl = JSONUtils.getString("pic", jsonObject);
        this.more = JSONUtils.getInt("more", jsonObject);
        this.recommendId = JSONUtils.getString("recommend_id", jsonObject);
        this.charge =JSONUtils.getInt("charge", jsonObject);
        // chargeExt stays null when the key is absent, which also makes the charge check below
        // false.
        if(jsonObject.has("charge_ext")){
            this.chargeExt = new ChargeExt();
            this.chargeExt.parse(JSONUtils.getJSONObject("charge_ext",jsonObject));
        }
        JSONArray jsonArray = JSONUtils.getJSONArray("list", jsonObject);
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject obj = JSONUtils.getJSONObject(i, jsonArray);
            StoryListItemModel commonStoryListItemModel = new StoryListItemModel();
            commonStoryListItemModel.parse(obj);
            storyList.add(commonStoryListItemModel);
        }

        if(charge !=0 && chargeExt!=null&&chargeExt.getStatus() == 0){
            PopupManager.disableItemsFrom(storyList, chargeExt.getFreeNum());
        }


        // Example: a group of type 5 whose first story has type 2 ends with displayType 2, while a
        // group of type 11 keeps 11 whatever its stories are.
        if (storyList.size() > 0 && displayType!=29 && displayType!=11) {
            displayType = storyList.get(0).getType();
        }
        this.page = JSONUtils.getInt("page", jsonObject);
    }

    public void saveStoryList() {
        PopupManager.enableAll(storyList);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clear() {

    }
}

/*
 * Holds one topic collection in search results, parsed from a server JSON object. It carries the
 * topic's own fields, a list of contained stories, optional charge info and an optional attached
 * resource. parse appends stories to a list created with the object instead of replacing that
 * list.
 */
package com.zallemex.story.search.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.model.ChargeExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果专辑数据模型
 */

public class SearchSection extends ServerModel {
    private static final String TYPE = "type";
    private static final String PIC = "pic";
    private static final String RESOURCE_NUM = "resourceNum";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String LIST = "list";
    private String id;
    private String name;
    private int type;
    private String pic;
    private String resourceNum;
    /**
     * Created up front so getItems returns an empty list rather than null before parsing or when
     * the server list is empty.
     */
    private List<StoryListItemModel> items = new ArrayList<>();
    private int charge;
    /**
     * Stays null when the JSON has no charge_ext key.
     */
    private ChargeExt chargeExt;
    /**
     * Null unless the JSON contains a resource key.
     */
    private StoryListItemModel resource;
    private int topicType;
    private String wapUrl;

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getPic() {
        return pic;
    }

    public String getResourceNum() {
        return resourceNum;
    }

    public List<StoryListItemModel> getItems() {
        return items;
    }

    public String getId() {
        return id;
    }

    public int getCharge() {
        return charge;
    }

    public boolean isFree() {
        // Free only when charge info was present and its status is 0; missing charge info counts
        // as not free.
        return chargeExt != null && chargeExt.getStatus() == 0;
    }

    public StoryListItemModel getResource() {
        return resource;
    }

    public int getTopicType() {
        return topicType;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        id = JSONUtils.getString(ID, jsonObject);
        name = JSONUtils.getString(NAME, jsonObject);
        type = JSONUtils.getInt(TYPE, jsonObject);
        pic = JSONUtils.getString(PIC, jsonObject);
        resourceNum = JSONUtils.getString(RESOURCE_NUM, jsonObject);
        JSONArray list = JSONUtils.getJSONArray(LIST, jsonObject);
        // Each array element becomes its own StoryListItemModel, appended in server order.
        for (int i = 0; i < list.length(); i++) {
            StoryListItemModel item = new StoryListItemModel();
            item.parse(JSONUtils.getJSONObject(i, list));
            items.add(item);
        }
        charge = JSONUtils.getInt("charge", jsonObject);
        // The has checks leave the optional fields null when their keys are absent, instead of
        // filling them with empty models.
        if (jsonObject.has("charge_ext")) {
            chargeExt = new ChargeExt();
            chargeExt.parse(JSONUtils.getJSONObject("charge_ext", jsonObject));
        }
        if (jsonObject.has("resource")) {
            resource = new StoryListItemModel();
            resource.parse(JSONUtils.getJSONObject("resource", jsonObject));
        }
        topicType = JSONUtils.getInt("topic_type", jsonObject);
        wapUrl = JSONUtils.getString("wapUrl", jsonObject);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Never reports empty, even with no items.
        return false;
    }

}

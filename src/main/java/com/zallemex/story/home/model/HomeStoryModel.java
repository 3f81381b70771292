/*
 * Holds one story record from the server. parse copies each JSON key into a field, isEmpty judges
 * validity from the id alone, and clear resets the fields for reuse.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class HomeStoryModel extends ServerModel  {
    private String storyId;
    private String name;
    private String subtitle;
    private String rectPic;
    private String pic;
    private String gif;
    private String sourceNum;
    private long playNum;
    private String instruction;
    private int charge;
    private String freeNum;
    private String weight;
    private String createTime;

    /**
     * Read as-is from the formatPlayNum key and not computed from playNum. Unlike the other
     * snake_case keys, this key is camelCase.
     */
    private String formattedPlayNum;

    @Override
    public void parse(JSONObject jsonObject) {
        storyId = JSONUtils.getString("id", jsonObject);
        name = JSONUtils.getString("name", jsonObject);
        subtitle = JSONUtils.getString("subtitle", jsonObject);
        rectPic = JSONUtils.getString("rect_pic", jsonObject);
        pic = JSONUtils.getString("pic", jsonObject);
        gif = JSONUtils.getString("gif", jsonObject);
        sourceNum = JSONUtils.getString("source_num", jsonObject);
        // Read as a long, so play counts beyond the int range fit.
        playNum = JSONUtils.getLong("play_num", jsonObject);
        instruction = JSONUtils.getString("instruction", jsonObject);
        charge = JSONUtils.getInt("charge", jsonObject);
        freeNum = JSONUtils.getString("free_num", jsonObject);
        weight = JSONUtils.getString("weight", jsonObject);
        createTime = JSONUtils.getString("create_time", jsonObject);
        formattedPlayNum = JSONUtils.getString("formatPlayNum", jsonObject);
    }


    @Override
    public boolean isEmpty() {
        // The id is trimmed before the check, so an id of only spaces counts as empty. For
        // example, "  " trims to "" and gives true, while "12" gives false.
        return storyId==null||storyId.trim().equals("");
    }

    @Override
    public void clear() {
      storyId = null;
      name = null;
      subtitle = null;
      rectPic = null;
      pic = null;
      gif = null;
      sourceNum = null;
      playNum = 0;
      instruction = null;
      charge = 0;
      freeNum = null;
      createTime = null;
      formattedPlayNum = null;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getInstruction() {
        return instruction;
    }

    public int getCharge() {
        return charge;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFormattedPlayNum() {
        return formattedPlayNum;
    }
}

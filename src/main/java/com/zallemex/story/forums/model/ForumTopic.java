/*
 * Holds one forum topic read from a server JSON object, along with a selection flag for list
 * selection. parse copies JSON keys into fields, isEmpty treats a missing or zero id as empty, and
 * clear resets the parsed fields and the selection. ForumLink extends it and reads more keys after
 * calling this parse.
 */
package com.zallemex.story.forums.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.Selectable;

import java.io.Serializable;

import org.json.JSONObject;

public class ForumTopic extends ServerModel implements Selectable, Serializable {

    /**
     * A boxed Long so that a missing id can be null, which isEmpty checks for.
     */
    private Long id;
    private String picUrl;
    private String title;
    private int readNum;
    private String time;
    private String type;
    private String summary;

    private String shareSummary;

    private String gifUrl;
    private int charge;


    /**
     * Set only through setSelected and not filled by parse, so a freshly parsed topic starts
     * unselected.
     */
    private boolean selected = false;

    public ForumTopic() {

    }

    public String getSummary() {
        return summary;
    }

    public Long getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getCharge() {
        return charge;
    }

    @Override
    public void parse(JSONObject object) {
        // JSON keys do not all match field names: "pic" fills picUrl, "abstract" fills summary and
        // "gif" fills gifUrl.
        id = JSONUtils.getLong("id", object);
        picUrl = JSONUtils.getString("pic", object);
        title = JSONUtils.getString("title", object);
        readNum = JSONUtils.getInt("readNum", object);
        time = JSONUtils.getString("time", object);
        type = JSONUtils.getString("type", object);
        summary = JSONUtils.getString("abstract", object);
        shareSummary = JSONUtils.getString("shareSummary", object);
        gifUrl = JSONUtils.getString("gif", object);
        charge = JSONUtils.getInt("charge", object);
    }

    /**
     * A null id or an id of 0 marks the topic as empty.
     */
    @Override
    public boolean isEmpty() {
        return id == null || id == 0;
    }

    @Override
    public void clear() {
        id = null;
        picUrl = null;
        title = null;
        readNum = 0;
        time = null;
        type = null;
        summary = null;
        selected = false;
        shareSummary = null;

        gifUrl = null;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}

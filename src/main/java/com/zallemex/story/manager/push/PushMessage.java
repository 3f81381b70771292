/*
 * Holds one push payload and converts it to and from JSON through JSONUtils. parse fills all
 * eighteen fields from a JSONObject, and toJson writes the same eighteen keys back under identical
 * names. PushNotifier uses toJson to carry the message inside a notification's broadcast intent,
 * so key names here and in any reader must stay in step.
 */
package com.zallemex.story.manager.push;

import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class PushMessage {
    private String title;
    private String content;
    private String key;
    /**
     * Read and written as a long, like time; switching either side to an int type would change
     * what the other side sees.
     */
    private long pushId;
    private int type;
    private String template;
    private String pic;
    private String logo;
    private String trace;
    private String sort;
    private String url;
    private String name;
    private String md5;
    private String value;
    private String uploader;
    private String playNum;
    private long time;
    /**
     * Read with getBoolean and written back as a boolean, so it keeps its type through a toJson
     * and parse round trip.
     */
    private boolean screen;

    public long getPushId() {
        return pushId;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }

    public String getValue() {
        return value;
    }

    public String getPic() {
        return pic;
    }

    public String getPlayNum() {
        return playNum;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getSort() {
        return sort;
    }

    public long getTime() {
        return time;
    }

    public String getUploader() {
        return uploader;
    }

    public boolean isScreen() {
        return screen;
    }

    /**
     * The only setter, so content is the one field that can be replaced after parse. A later
     * toJson writes the new value.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public String getKey() {
        return key;
    }

    /**
     * Keys absent from the JSON fall back to whatever JSONUtils returns as a default. pushId is
     * read with getLong into the long field.
     */
    public void parse(JSONObject jsonObject) {
        key = JSONUtils.getString("key", jsonObject);
        pushId = JSONUtils.getLong("pushId", jsonObject);
        title = JSONUtils.getString("title", jsonObject);
        content = JSONUtils.getString("content", jsonObject);
        // type is the only int field and is read with getInt; toJson writes it back as an int
        // under the same key.
        type = JSONUtils.getInt("type", jsonObject);
        template = JSONUtils.getString("template", jsonObject);
        logo = JSONUtils.getString("logo", jsonObject);
        trace = JSONUtils.getString("trace", jsonObject);
        md5 = JSONUtils.getString("md5", jsonObject);
        value = JSONUtils.getString("value", jsonObject);
        name = JSONUtils.getString("name", jsonObject);
        pic = JSONUtils.getString("pic", jsonObject);
        playNum = JSONUtils.getString("playNum", jsonObject);
        url = JSONUtils.getString("url", jsonObject);
        sort = JSONUtils.getString("sort", jsonObject);
        time = JSONUtils.getLong("time", jsonObject);
        uploader = JSONUtils.getString("uploader", jsonObject);
        screen = JSONUtils.getBoolean("screen", jsonObject);
    }

    /**
     * Builds a new JSONObject on every call and returns its string form. Wrapping that string in a
     * new JSONObject and passing it to parse reads the same keys back.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONUtils.putObject("key", key, jsonObject);
        // pushId and time are passed as long values and screen as a boolean, matching the typed
        // getters used in parse.
        JSONUtils.putObject("pushId", pushId, jsonObject);
        JSONUtils.putObject("title", title, jsonObject);
        JSONUtils.putObject("content", content, jsonObject);
        JSONUtils.putObject("type", type, jsonObject);
        JSONUtils.putObject("template", template, jsonObject);
        JSONUtils.putObject("logo", logo, jsonObject);
        JSONUtils.putObject("trace", trace, jsonObject);
        JSONUtils.putObject("md5", md5, jsonObject);
        JSONUtils.putObject("value", value, jsonObject);
        JSONUtils.putObject("name", name, jsonObject);
        JSONUtils.putObject("pic", pic, jsonObject);
        JSONUtils.putObject("playNum", playNum, jsonObject);
        JSONUtils.putObject("url", url, jsonObject);
        JSONUtils.putObject("sort", sort, jsonObject);
        JSONUtils.putObject("time", time, jsonObject);
        JSONUtils.putObject("uploader", uploader, jsonObject);
        JSONUtils.putObject("screen", screen, jsonObject);
        return jsonObject.toString();
    }
}

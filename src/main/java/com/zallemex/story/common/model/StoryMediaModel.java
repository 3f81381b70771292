/*
 * Holds one media resource parsed from server JSON, with its urls, picture for audio or video,
 * duration, play count, md5, uploader, sort key, summary, screen flag, value and charge. Unlike
 * StoryListItemModel, it reads "type" and "url" directly, with no branching on the type. Emptiness
 * is judged by parsing the string id as an integer rather than by checking for blank text.
 */
package com.zallemex.story.common.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class StoryMediaModel extends ServerModel {

    private String resourceId;//资源id
    private String imageUrl;//图片的url
    private String name;//资源名字
    private String sourceName;
    private int type;//资源类型
    private String url;//url
    private String voicePic;//音频或者视频的图片url
    private long time;//时长
    private long playNum;//播放次数
    private String md5;//md5
    private String uploader;//上传人
    private String sort;//排序字段
    private String summary;//资源描述
    private String gifUrl;//gif图的url
    private boolean screen;
    private String value;
    private int charge;

    @Override
    public void parse(JSONObject jsonObject) {
        // The keys "id", "pic", "playNum", "md5", "uploader" and "sort" are the same ones
        // StoryListItemModel reads.
        this.resourceId = JSONUtils.getString("id", jsonObject);
        this.imageUrl = JSONUtils.getString("pic", jsonObject);
        this.name = JSONUtils.getString("name", jsonObject);
        this.type = JSONUtils.getInt("type", jsonObject);
        this.url = JSONUtils.getString("url", jsonObject);
        this.voicePic = JSONUtils.getString("voicePic", jsonObject);
        this.time = JSONUtils.getLong("time", jsonObject);
        this.playNum = JSONUtils.getLong("playNum", jsonObject);
        this.md5 = JSONUtils.getString("md5", jsonObject);
        this.sourceName = JSONUtils.getString("sourceName", jsonObject);
        this.uploader = JSONUtils.getString("uploader", jsonObject);
        this.sort = JSONUtils.getString("sort", jsonObject);
        this.summary = JSONUtils.getString("summary", jsonObject);
        this.gifUrl  = JSONUtils.getString("gif", jsonObject);
        // screen is read with no fallback argument, unlike chargeStatus in StoryListItemModel.
        this.screen = JSONUtils.getBoolean("screen", jsonObject);
        this.value = JSONUtils.getString("value", jsonObject);
        this.charge = JSONUtils.getInt("charge", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // A resource counts as empty when its id reads as the integer 0, e.g. "0" or "00",
        // or when the id is missing or not a plain integer.
        try {
            // An id outside int range, such as "3000000000", also fails parsing and so reads as
            // empty, while "-0" parses to 0 and is empty too.
            return Integer.parseInt(resourceId) == 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public String getUrl() {
        return url;
    }
    public String getMd5() {
        return md5;
    }

    @Override
    public void clear() {
        // Nulling resourceId makes Integer.parseInt throw NumberFormatException, so a cleared
        // model reports isEmpty as true.
        this.resourceId = null;
        this.imageUrl = null;
        this.name = null;
        this.type = 0;
        this.url = null;
        this.voicePic = null;
        this.time = 0;
        this.playNum = 0;
        this.md5 = null;
        this.uploader = null;
        this.sort = null;
        this.summary = null;
        this.gifUrl = null;
        this.value = null;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getType() {
        return type;
    }

    public String getVoicePic() {
        return voicePic;
    }

    public long getTime() {
        return time;
    }

    public long getPlayNum() {
        return playNum;
    }

    public String getUploader() {
        return uploader;
    }

    public String getSort() {
        return sort;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isScreen() {
        return screen;
    }

    public int getCharge() {
        return charge;
    }
}

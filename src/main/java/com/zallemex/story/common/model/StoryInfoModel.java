/*
 * Holds a single story's details parsed from server JSON: id, name, picture, introduction, play
 * count, uploader, and collect and download counts. A story counts as empty while its id is 0, and
 * clear restores that state along with null text fields and zero counts.
 */
package com.zallemex.story.common.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class StoryInfoModel extends ServerModel implements Serializable {
    /** 故事id */
    private long storyId;
    /** 名字 */
    private String name;
    /** 图片url */
    private String picUrl;
    /** 作品介绍 */
    private String instruction;
    /** 播放量 */
    private String playNum;
    /** 上传人 */
    private String uploader;
    /** 收藏数*/
    private int collectCount;
    /** 下载次数*/
    private long downloadCount;

    @Override
    public void parse(JSONObject jsonObject) {
        // An id of 0, whether read from the JSON or left by clear, makes isEmpty report true.
        this.storyId = JSONUtils.getLong("id", jsonObject);
        this.name = JSONUtils.getString("name", jsonObject);
        this.picUrl = JSONUtils.getString("pic", jsonObject);
        this.instruction = JSONUtils.getString("instruction", jsonObject);
        // playNum is kept as the raw string here, whereas StoryListItemModel reads the same key as
        // a long.
        this.playNum = JSONUtils.getString("playNum", jsonObject);
        this.uploader = JSONUtils.getString("uploader", jsonObject);
        // The JSON keys "collect" and "download" differ from the field names they fill.
        this.collectCount = JSONUtils.getInt("collect",jsonObject);
        this.downloadCount = JSONUtils.getLong("download",jsonObject);
    }

    @Override
    public boolean isEmpty() {
        return storyId == 0;
    }

    @Override
    public void clear() {
        this.storyId = 0;
        this.name = null;
        this.picUrl = null;
        this.instruction = null;
        this.playNum = null;
        this.uploader = null;
        this.collectCount = 0;
        this.downloadCount = 0;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getPlayNum() {
        return playNum;
    }

    public String getUploader() {
        return uploader;
    }
}

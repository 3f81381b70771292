/*
 * Mini-program settings read from the "wxConfig" object of the config response: a share flag, a
 * version number and four path strings. The JSON keys are snake_case, while the fields are
 * camelCase. ConfigRequest parses a fresh instance on every load and stores it through
 * ObjectPersistenceUtils under a fixed key, so readers get it from storage, not from the request.
 */
package com.zallemex.story.navigation.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class WeChatMiniConfig extends ServerModel {
    private boolean shareStatus;
    private String bookPath;
    private String audioPath;
    private int version;
    private String feedbackPath;
    private String videoPath;

    public WeChatMiniConfig() {

    }

    /**
     * The keys map to fields by name, for example "share_status" to shareStatus and
     * "feedback_path" to feedbackPath. Every call overwrites all six fields.
     */
    @Override
    public void parse(JSONObject data) {
        shareStatus = JSONUtils.getBoolean("share_status", data);
        version = JSONUtils.getInt("version", data);
        audioPath = JSONUtils.getString("audio_path", data);
        bookPath = JSONUtils.getString("book_path", data);
        videoPath = JSONUtils.getString("video_path", data);
        feedbackPath = JSONUtils.getString("feedback_path",data);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * The flag, the version and the book and audio paths return to false, 0 and null.
     */
    @Override
    public void clear() {
        shareStatus = false;
        bookPath = null;
        audioPath = null;
        version = 0;
    }

    public boolean isShareStatus() {
        return shareStatus;
    }

    public String getBookPath() {
        return bookPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getVersion() {
        return version;
    }

    public String getFeedbackPath() {
        return feedbackPath;
    }
}

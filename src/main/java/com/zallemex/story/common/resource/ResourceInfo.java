/*
 * Loads the playable files of one resource through the signed request base. setType and
 * setResourceId are read only when buildRequestParams builds the request, so set them before
 * loadData. parseResponseData keeps three things from the reply: the url, the resourceUrls array
 * as raw JSON text, and that array parsed into FileInfo entries. clearAllData returns all three to
 * their unloaded state.
 */
package com.zallemex.story.common.resource;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.video.model.FileInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The playable files of one resource: for audio (type 1) the sound URL, for video (type 2) the
 * video files {url, type, size}. Reply: result {url, resourceUrls:[{url,type,size}]}.
 */
public class ResourceInfo extends SignedDataProvider {
    private int type;
    private String resourceId;

    private String url;
    private String rawVideoJson;
    private List<FileInfo> videoList = new ArrayList<>();

    public void setType(int type) {
        this.type = type;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("id", resourceId);
        params.put("type", type);
        // The base class runs after id and type are added, so its own handling of the request sees
        // both.
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/resource/detail.html", 1, listener);
    }

    @Override
    protected void parseResponseData(JSONObject data) {
        url = JSONUtils.getString("url", data);
        JSONArray files = JSONUtils.getJSONArray("resourceUrls", data);
        rawVideoJson = files.toString();
        // A new list instead of clearing the old one, so a list that a caller got from
        // getVideoList before a reload keeps its old entries.
        videoList = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.parse(JSONUtils.getJSONObject(i, files));
            videoList.add(fileInfo);
        }
    }

    @Override
    protected void clearAllData() {
        url = null;
        rawVideoJson = null;
        videoList = new ArrayList<>();
    }

    @Override
    public boolean isEmpty() {
        // Only a null url counts as missing here, so a reply that has video files but no url is
        // still not empty.
        return url == null && videoList.isEmpty();
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    public String getUrl() {
        return url;
    }

    public List<FileInfo> getVideoList() {
        return videoList;
    }

    public String getRawVideoJson() {
        return rawVideoJson;
    }
}

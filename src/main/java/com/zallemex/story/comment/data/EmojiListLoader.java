/*
 * Fetches the comment emoji list, turns its faces object into default emoji groups, and hands them
 * to the cache loader for indexing and saving.
 */
package com.zallemex.story.comment.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.comment.emoji.model.DefaultEmojiGroup;
import com.zallemex.story.comment.emoji.model.EmojiGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiListLoader extends EmojiCacheLoader {

    @Override
    protected String getCacheFileName() {
        // Yields "AppEmoji1.1.json"; changing the name means files saved under the old name are no
        // longer read.
        return "AppEmoji" + "1.1" + ".json";
    }

    /**
     * Groups are cleared first, so a response without faces leaves the list empty and neither
     * rebuilds the maps nor rewrites the cache. The shared url is set on each group before it
     * parses. When readCache calls this, the same JSON is written back to the cache file.
     */
    @Override
    protected void parseResponseData(JSONObject data) {
        groups.clear();

        if (data.has("faces")) {
            JSONObject faces = JSONUtils.getJSONObject("faces", data);
            JSONArray groupList = JSONUtils.getJSONArray("smilies", faces);
            String baseUrl = JSONUtils.getString("url", faces);
            for (int i = 0; i < groupList.length(); i++) {
                JSONObject json = JSONUtils.getJSONObject(i, groupList);
                EmojiGroup group = new DefaultEmojiGroup();
                group.setBaseUrl(baseUrl);
                group.parse(json);
                groups.add(group);
            }
            buildMaps();
            saveCache(data.toString());
        }
    }

    @Override
    protected void buildRequestParams(String timestamp, android.support.v4.util.ArrayMap params) {
        super.buildRequestParams(timestamp, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        String url = "app/android/v1.0/comment/emoji.html";
        super.loadData(url, 1, listener);
    }

}

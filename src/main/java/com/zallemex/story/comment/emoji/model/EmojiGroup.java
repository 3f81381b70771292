/*
 * Holds one group's emojis and splits them into fixed-size pages for display; parse is empty here
 * and subclasses supply it.
 */
package com.zallemex.story.comment.emoji.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 表情组模型
 */
public class EmojiGroup extends ServerModel {

    // 每页的表情数量
    protected static final int MAX_COUNT = 23;

    protected String groupId;
    protected String groupTitle;
    protected String groupName;
    protected String path;
    protected String baseUrl;
    /**
     * Full list read by buildMaps and paginate; pages holds sublists that reference these same
     * Emoji objects.
     */
    protected List<Emoji> emojis = new ArrayList<>();
    protected List<List<Emoji>> pages = new ArrayList<>();

    protected boolean visible = true;

    @Override
    public void parse(JSONObject json) {
    }

    /**
     * 分页
     */
    public void paginate() {
        // Page count is the ceiling of size over 23, with a minimum of one. For example, 50 emojis
        // give 2 full pages plus a remainder of 4, so three pages of 23, 23 and 4, while 0 emojis
        // give one empty page. New pages are appended after any already in the list.
        int total = emojis.size();
        int pageCount = total / MAX_COUNT;
        int remainder = total % MAX_COUNT;
        if (pageCount == 0) {
            pageCount = 1;
        } else if (remainder != 0) {
            pageCount++;
        }
        for (int i = 0; i < pageCount; i++) {
            List<Emoji> page = new ArrayList<>();
            pages.add(page);
            int start = i * MAX_COUNT;
            if (start > total) {
                start = total - ((i - 1) * MAX_COUNT);
            }
            // Stops at the end of the list or once the page holds 23.
            for (int j = start; j < emojis.size() && page.size() != MAX_COUNT; j++) {
                page.add(emojis.get(j));
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(groupId);
    }

    @Override
    public void clear() {
        // Only the text fields and emojis are cleared; pages, path and baseUrl keep their content.
        groupId = null;
        groupName = null;
        groupTitle = null;
        emojis.clear();
    }

    /**
     * An empty name keeps folder as the path. Otherwise exactly one slash joins them, so "a/" with
     * "b" and "a" with "b" both give "a/b".
     */
    public void joinPath(String folder, String name) {
        if (TextUtils.isEmpty(name)) {
            path = folder;
        } else if (folder.endsWith("/")) {
            path = String.format(Locale.CHINA, "%s%s", folder, name);
        } else {
            path = String.format(Locale.CHINA, "%s/%s", folder, name);
        }
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    public List<List<Emoji>> getPages() {
        return pages;
    }

}

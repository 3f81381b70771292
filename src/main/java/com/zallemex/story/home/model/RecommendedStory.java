/*
 * Adds a referrer, a reason and a recommendation time to the base list item. parse fills the base
 * fields through super.parse first, then reads the three extra keys from the same object; clear
 * mirrors this order.
 */
package com.zallemex.story.home.model;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.DateFormatHelper;

import org.json.JSONObject;

/**
 * 推荐的故事
 */
public class RecommendedStory extends StoryListItemModel {
    private String referrer;
    private String reason;
    private long recommendedTime;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        referrer = JSONUtils.getString("referrer", jsonObject);
        reason = JSONUtils.getString("reason", jsonObject);
        recommendedTime = JSONUtils.getLong("recommendedTime", jsonObject);
    }

    @Override
    public void clear() {
        super.clear();
        referrer = null;
        reason = null;
        recommendedTime = 0;
    }

    /**
     * @return 推荐人
     */
    public String getReferrer() {
        return referrer;
    }

    /**
     * @return 推荐理由
     */
    public String getReason() {
        return reason;
    }

    /**
     * @return 推荐时间
     */
    public long getRecommendedTime() {
        return recommendedTime;
    }

    /**
     * @return 格式化推荐时间
     */
    public String getRecommendedTimeText() {
        // The stored value is multiplied by 1000 before formatting, so it is treated as seconds
        // and passed on as milliseconds; for example 1500000000 becomes 1500000000000.
        return DateFormatHelper.formatDateByYear(getRecommendedTime() * 1000);
    }
}

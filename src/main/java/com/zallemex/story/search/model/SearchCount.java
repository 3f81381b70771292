/*
 * Holds how many resources and topic collections a search found for one resource type, and builds
 * the summary text for the count row. The type comes from the constructor, and parse fills both
 * totals from the server JSON.
 */
package com.zallemex.story.search.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 搜索结果专辑数量
 */

public class SearchCount extends ServerModel {
    private int type;
    private int total;
    private int specialTotal;

    public SearchCount(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String buildDescription() {
        StringBuilder builder = new StringBuilder();
        builder.append("共找到");
        // Defaults to audio; type 4 switches to video and type 3 to picture books.
        String resourceTypeString = "音频";
        switch (type) {
            case 4:
                resourceTypeString = "视频";
                break;
            case 3:
                resourceTypeString = "绘本";
                break;
            default:
                break;
        }
        // Three cases: only resources, only topics, or both. For example, type 4 with total 5 and
        // specialTotal 2 gives 共找到视频专题2个，视频5个. When both totals are 0, no branch runs and only 共找到
        // is returned.
        if (specialTotal == 0 && total > 0) {
            builder.append(resourceTypeString);
            builder.append(total);
            builder.append("个");
        } else if (total == 0 && specialTotal > 0) {
            builder.append(resourceTypeString);
            builder.append("专题");
            builder.append(specialTotal);
            builder.append("个");
        } else if (specialTotal > 0 && total > 0) {
            builder.append(resourceTypeString);
            builder.append("专题");
            builder.append(specialTotal);
            builder.append("个，");
            builder.append(resourceTypeString);
            builder.append(total);
            builder.append("个");
        }
        return builder.toString();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        total = JSONUtils.getInt("total", jsonObject);
        specialTotal = JSONUtils.getInt("specialTotal", jsonObject);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Never reports empty, even when both totals are zero.
        return false;
    }
}

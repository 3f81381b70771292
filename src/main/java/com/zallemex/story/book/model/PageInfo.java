/*
 * Describes one picture-book page from JSON: its image, the start and end of its sound, its index,
 * its title and a display duration derived from the sound span.
 */
package com.zallemex.story.book.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class PageInfo extends ServerModel{

    private String imgUrl;
    private long soundBegin;    //声音开始
    private long soundEnd;      //声音结束
    private int pageIndex;
    private String title;
    /**
     * Three times the sound span, or 180000 when that product is zero or negative; computed in
     * parse.
     */
    private long duration;  //绘本页时长

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getSoundBegin() {
        return soundBegin;
    }

    public long getSoundEnd() {
        return soundEnd;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "imgUrl='" + imgUrl + '\'' +
                ", soundBegin='" + soundBegin + '\'' +
                ", soundEnd='" + soundEnd + '\'' +
                ", pageIndex=" + pageIndex +
                '}';
    }

    @Override
    public void parse(JSONObject jsonObject) {
        imgUrl = JSONUtils.getString("pic", jsonObject);
        soundBegin = JSONUtils.getLong("start", jsonObject);
        soundEnd = JSONUtils.getLong("end", jsonObject);
        pageIndex = JSONUtils.getInt("index", jsonObject);
        title = JSONUtils.getString("title", jsonObject);
        // Example: start 2000 and end 7000 give a span of 5000, which is tripled to 15000.
        duration = soundEnd - soundBegin;
        duration = 3*duration;
        // Equal start and end, or an end before the start, make the product zero or negative, so
        // the default applies.
        if (duration <= 0) {
            duration = 180000;//默认3分钟
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}

/*
 * Splash-screen ad parsed from JSON: the image URL, a display window from startDate to endDate,
 * and a jump target whose kind is one of the JUMP_TYPE constants. isAdValid and isAdOutOfDate
 * compare the device clock against the converted window bounds. isImageUrlNewest tells whether the
 * freshly parsed image matches the URL the caller stored through setOldImageUrl. index is set only
 * by the caller and is never parsed.
 */
package com.zallemex.story.entity;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class SplashAdModel extends ServerModel {

    /**
     * Values matched against getJumpType, which is parsed from "jumpType".
     */
    public static final int JUMP_TYPE_BOOK = 0;              //进入单听书
    public static final int JUMP_TYPE_AUDIO = 1;              //进入单音频
    public static final int JUMP_TYPE_CATEGORY = 2;           //进入分类
    public static final int JUMP_TYPE_SPECIAL = 3;          //进入专辑
    public static final int JUMP_TYPE_LINKS = 4;            //进入连接
    public static final int JUMP_TYPE_VIDEO = 10;           //进入视频
    public static final int JUMP_TYPE_VIP_CENTER = 35;       //vip

    /**
     * Neither parse nor toString fills it. It comes only from setIndex and is reset to 0 by clear.
     */
    private int index;
    private String imageUrl;
    // 上一次返回的图片地址
    private String oldImageUrl;
    // 广告开始时间
    private long startDate;
    // 广告结束时间
    private long endDate;

    private int jumpId;

    private int jumpType;

    private String jumpUrl;

    private String jumpName;

    private String jumpImageUrl;

    private int jumpWatchNum;

    private String jumpResourceUrl;

    private String jumpSort;

    /**
     * Boxed so that clear can null it, which means getJumpTime may return null and callers must
     * check before unboxing.
     */
    private Long jumpTime;

    private String jumpUploader;

    private String jumpMd5;

    private boolean screen;

    public void setOldImageUrl(String oldImageUrl) {
        this.oldImageUrl = oldImageUrl;
    }

    /**
     * Example: a parsed "a.jpg" against a stored "a.jpg" gives true. imageUrl must be non-null
     * here because equals is called on it, and it is null before parse and after clear.
     */
    public boolean isImageUrlNewest() {
        if (imageUrl.equals(oldImageUrl)) {
            return true;
        }
        return false;
    }

    public String getJumpMd5() {
        return jumpMd5;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getStartDate() {
        // The raw parsed value goes through DateUtils.converDatetime on every call. isAdValid
        // compares the result with System.currentTimeMillis.
        return DateUtils.converDatetime(this.startDate);
    }

    public long getEndDate() {
        return DateUtils.converDatetime(this.endDate);
    }

    public int getJumpId() {
        return jumpId;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getJumpName() {
        return jumpName;
    }

    public String getJumpImageUrl() {
        return jumpImageUrl;
    }

    public int getJumpWatchNum() {
        return jumpWatchNum;
    }

    public String getJumpResourceUrl() {
        return jumpResourceUrl;
    }

    public String getJumpSort() {
        return jumpSort;
    }

    public Long getJumpTime() {
        return jumpTime;
    }

    public String getJumpUploader() {
        return jumpUploader;
    }

    public boolean getScreen() {
        return screen;
    }

    /**
     * Both bounds are strict, so the exact start or end instant counts as invalid. The clock is
     * read separately for each bound.
     */
    public boolean isAdValid() {
        return System.currentTimeMillis() > getStartDate()
                && System.currentTimeMillis() < getEndDate();
    }

    /**
     * This is not the negation of isAdValid. Before the start time, both methods return false.
     */
    public boolean isAdOutOfDate() {
        return System.currentTimeMillis() > getEndDate();
    }

    @Override
    public void parse(JSONObject jsonObj) {
        imageUrl = JSONUtils.getString("imageUrl", jsonObj);
        startDate = JSONUtils.getLong("startDate", jsonObj);
        endDate = JSONUtils.getLong("endDate", jsonObj);
        jumpType = JSONUtils.getInt("jumpType", jsonObj);
        jumpId = JSONUtils.getInt("jumpId", jsonObj);
        jumpUrl = JSONUtils.getString("jumpUrl", jsonObj);
        jumpName = JSONUtils.getString("jumpName", jsonObj);
        jumpImageUrl = JSONUtils.getString("jumpImageUrl", jsonObj);
        jumpWatchNum = JSONUtils.getInt("jumpWatchNum", jsonObj);
        jumpResourceUrl = JSONUtils.getString("jumpResourceUrl", jsonObj);
        jumpSort = JSONUtils.getString("jumpSort", jsonObj);
        jumpTime = JSONUtils.getLong("jumpTime", jsonObj);
        jumpUploader = JSONUtils.getString("jumpUploader", jsonObj);
        jumpMd5 = JSONUtils.getString("jumpMd5", jsonObj);
        screen = JSONUtils.getBoolean("screen", jsonObj);
    }

    @Override
    public boolean isEmpty() {
        // Only the image URL decides emptiness, so an ad without any jump data still counts as
        // non-empty.
        return TextUtils.isEmpty(imageUrl);
    }

    @Override
    public void clear() {
        index = 0;
        imageUrl = null;
        startDate = 0;
        endDate = 0;
        jumpType = 0;
        jumpId = 0;
        jumpUrl = null;
        jumpName = null;
        jumpImageUrl = null;
        jumpWatchNum = 0;
        jumpResourceUrl = null;
        jumpSort = null;
        jumpTime = null;
        jumpUploader = null;
    }

    @Override
    public String toString() {
        return "SplashAdModel{" +
                "index=" + index +
                ", imageUrl='" + imageUrl + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", jumpId=" + jumpId +
                ", jumpType=" + jumpType +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", jumpName='" + jumpName + '\'' +
                ", jumpImageUrl='" + jumpImageUrl + '\'' +
                ", jumpWatchNum=" + jumpWatchNum +
                ", jumpResourceUrl='" + jumpResourceUrl + '\'' +
                ", jumpSort='" + jumpSort + '\'' +
                ", jumpTime=" + jumpTime +
                ", jumpUploader='" + jumpUploader + '\'' +
                ", jumpMd5='" + jumpMd5 + '\'' +
                '}';
    }
}

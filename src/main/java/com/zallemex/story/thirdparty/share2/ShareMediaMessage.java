/*
 * Share request for a media item: title, description, thumbnail URL, page link and a MediaImage,
 * all read back through getters. getMediaUrl and getMediaBitmap read straight through media, so
 * they throw NullPointerException when media is null.
 */
package com.zallemex.story.thirdparty.share2;

import android.graphics.Bitmap;

public class ShareMediaMessage extends BaseTransaction {

    private String title;
    private String description;
    private String thumbUrl;
    private String link;
    private MediaImage media;

    /**
     * @param title       分享标题
     * @param description 分享描述
     * @param thumbUrl    缩略图地址
     * @param link        分享网页地址
     * @param media       媒体
     */
    public ShareMediaMessage(String title, String description, String thumbUrl, String link, MediaImage media) {
        // The link becomes the app key, so getAppKey returns the same string as getLink.
        super(link);
        this.title = title;
        this.description = description;
        this.thumbUrl = thumbUrl;
        this.link = link;
        this.media = media;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getLink() {
        return link;
    }

    public MediaImage getMedia() {
        return media;
    }

    public String getMediaUrl() {
        return media.getUrl();
    }

    public Bitmap getMediaBitmap() {
        return media.getBitmap();
    }


    /**
     * The reported type is the title string itself.
     */
    @Override
    public String getType() {
        return title;
    }
}

/*
 * Share request for a web page: title, description, link and a cover MediaImage. getImageUrl and
 * getImageBitmap dereference image directly, so a null image throws NullPointerException there.
 */
package com.zallemex.story.thirdparty.share2;

import android.graphics.Bitmap;

public class ShareMessage extends BaseTransaction {

    private String title;
    private String description;
    private String link;
    private MediaImage image;

    /**
     * @param title       分享标题
     * @param description 分享描述
     * @param link        分享网页地址
     * @param image       封面
     */
    public ShareMessage(String title, String description, String link, MediaImage image) {
        // Passes the link as the app key, so getAppKey and getLink return the same string.
        super(link);
        this.title = title;
        this.description = description;
        this.link = link;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public MediaImage getImage() {
        return image;
    }

    public String getImageUrl() {
        return image.getUrl();
    }

    public Bitmap getImageBitmap() {
        return image.getBitmap();
    }

    /**
     * The type is the title string, not a fixed constant.
     */
    @Override
    public String getType() {
        return title;
    }
}

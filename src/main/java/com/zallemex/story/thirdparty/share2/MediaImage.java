/*
 * Holds a share image as an optional Bitmap plus a URL string. isSendable requires both a bitmap
 * and a URL with an http, https or file scheme.
 */
package com.zallemex.story.thirdparty.share2;

import android.graphics.Bitmap;
import android.webkit.URLUtil;

public class MediaImage {
    private Bitmap bitmap;
    private String url;

    public MediaImage(Bitmap bitmap, String url) {
        this.bitmap = bitmap;
        this.url = url;
    }

    public MediaImage(String url) {
        this.url = url;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A plain filesystem path or a content URI counts as not remote, so it makes isSendable false.
     */
    public boolean isRemote() {
        return URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url);
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public boolean isSendable() {
        return hasBitmap() && isRemote();
    }
}

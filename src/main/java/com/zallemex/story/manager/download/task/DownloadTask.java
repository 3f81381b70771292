/*
 * Mutable state of one download, created by DownloadManager and updated in place as it moves
 * through the chain, so observers receive the same instance with a growing downloadedSize.
 */
package com.zallemex.story.manager.download.task;

/**
 * 下载Task model
 */
public class DownloadTask {

    private int storyId;
    /**
     * A value of 0 saves under the storage directory; any other value saves under the update
     * directory.
     */
    private int storyType;
    private String url;
    /**
     * Holds the URL's last segment with its leading slash until checkLocalFile replaces it with
     * the bare file name.
     */
    private String fileName;
    private String md5;
    private String savePath;
    /**
     * Set to -1 when the server length is unknown or the lookup failed.
     */
    private long expectedSize;
    private long downloadedSize;

    public int getStoryId() {
        return storyId;
    }

    public void setStoryId(int storyId) {
        this.storyId = storyId;
    }

    public int getType() {
        return storyType;
    }

    public void setType(int storyType) {
        this.storyType = storyType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    public void setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}

package com.zallemex.story.manager.download;

import com.zallemex.story.common.model.StoryListItemModel;

public class DownloadModel extends StoryListItemModel {

    private long total;
    /**
     * Bytes already in the saved file; starts at the resume offset and grows after each chunk.
     */
    private long progress;

    /**
     * Base name: the resource id for type 0, the md5 for type 1.
     */
    private String fileName;
    private String fileLastSuffix;
    /**
     * fileName plus fileLastSuffix, the name used inside the save folder.
     */
    private String fileSaveName;
    /**
     * Full path of the saved file, set once the save folder is known; null before that.
     */
    private String filePath;

    /**
     * Copies fields from the story item; the download state starts at zero or null.
     */
    public DownloadModel(StoryListItemModel model) {

        this.name = model.getName();
        this.resourceId = model.getResourceId();
        this.type = model.getType();
        this.watchNum = model.getWatchNum();
        this.imageUrl = model.getImageUrl();
        this.soundUrl = model.getSoundUrl();
        this.time = model.getTime();
        this.sort = model.getSort();
        this.downloadUrl = model.getDownloadUrl();
        this.md5 = model.getMd5();

        this.charge = model.getCharge();
        this.chargeStatus = model.isChargeStatus();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLastSuffix() {
        return fileLastSuffix;
    }

    public void setFileLastSuffix(String fileLastSuffix) {
        this.fileLastSuffix = fileLastSuffix;
    }

    public String getFileSaveName() {
        return fileSaveName;
    }

    public void setFileSaveName(String fileSaveName) {
        this.fileSaveName = fileSaveName;
    }

    @Override
    public String toString() {
        return "DownloadModel{" +
                "total=" + total +
                ", progress=" + progress +
                ", fileName='" + fileName + '\'' +
                ", fileLastSuffix='" + fileLastSuffix + '\'' +
                ", fileSaveName='" + fileSaveName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", name='" + name + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", type=" + type +
                ", watchNum=" + watchNum +
                ", imageUrl='" + imageUrl + '\'' +
                ", soundUrl='" + soundUrl + '\'' +
                ", time=" + time +
                ", sort='" + sort + '\'' +
                ", md5='" + md5 + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}

/*
 * Callbacks UploadTask delivers on the main thread for failure, an accepted chunk or a finished
 * upload.
 */
package com.zallemex.story.book.upload;

public interface UploadListener {
    //通知当前上传的文件的状态变更
    void onStatusChanged(UploadTask task, int status, String errorMsg);
    //上传完成其中一段文件
    void onBlobUploaded(UploadTask task, int blobNum);
    //上传完成
    void onUploadSuccess(UploadTask task, String videoUrl);
}

/*
 * Final outcome of ChunkUploader: the stored file's uri or an error message.
 */
package com.zallemex.story.book.upload;

public interface UploadCallback {
    void onSuccess(String uri);
    void onFailure(String message);
}

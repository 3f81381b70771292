/*
 * A signed request asking the server to join the uploaded chunks of one file, given its name and
 * total chunk count. It keeps the uri the server returns for the joined file.
 */
package com.zallemex.story.book.upload;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class FileMergeRequest extends SignedDataProvider implements IPageDataProvider {
    private int blobCount;
    private String fileName;
    private String uri;

    public void setBlobCount(int blobCount) {
        this.blobCount = blobCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUri() {
        return uri;
    }


    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void buildRequestParams(String apiName, ArrayMap requestTags) {
        // total_blob_num must equal the number of chunks queued for the file, counted as in
        // ChunkFileUtils.countChunks.
        requestTags.put("total_blob_num", blobCount);
        requestTags.put("file_name", fileName);
        super.buildRequestParams(apiName, requestTags);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        uri = JSONUtils.getString("uri", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        // The file name and count must be set before this call; ChunkUploader.mergeChunks sets
        // both first.
        super.loadData("app/android/v1.0/file/fileMerge.html", 2, listener);
    }
}

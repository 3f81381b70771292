/*
 * Sends a file name and MD5 to the server's existence check as a signed request and keeps the uri
 * from the response. ChunkUploader reads getUri() after a successful load and starts chunking on
 * one failure type.
 */
package com.zallemex.story.book.upload;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class FileExistCheck extends SignedDataProvider implements IPageDataProvider {
    private String fileName;
    private String fileMd5;
    private String uri;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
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
        requestTags.put("fileName", fileName);
        requestTags.put("fileMd5", fileMd5);
        super.buildRequestParams(apiName, requestTags);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // Only the uri field is read; the rest of the response is ignored.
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
        // Each call sends the same fixed relative path with the name and MD5 set beforehand, so
        // both setters must run before loadData.
        super.loadData("app/android/v1.0/file/exist.html", 2, listener);
    }
}

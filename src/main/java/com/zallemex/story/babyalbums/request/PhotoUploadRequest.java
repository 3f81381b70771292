/*
 * Uploads photos to the photo upload endpoint, sending each file as an image[] part, and maps each
 * file's absolute path to the URL the server returns under its file name. The combined size is
 * limited to 30 MiB (31,457,280 bytes).
 */
package com.zallemex.story.babyalbums.request;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.R;
import com.zallemex.story.helper.StringUtils2;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 功能：上传照片
 */

public class PhotoUploadRequest extends BaseUploadRequest {

    private ArrayMap<String, String> uploadedUrls = new ArrayMap<>(16);

    @Override
    protected void parseResponseData(JSONObject data) {
        if (data == null) {
            return;
        }

        //解析结果
        JSONObject list = JSONUtils.getJSONObject("list", data);
        Set<File> files = getFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String searchPath = file.getAbsolutePath();
            // The URL is looked up by file name under result.list, so two files with the same name
            // in different folders receive the same URL.
            String url = JSONUtils.getString(file.getName(), list);
            uploadedUrls.put(searchPath, url);
        }
    }

    @Override
    public boolean isEmpty() {
        // True until a successful upload is parsed, and again once clearAllData runs on the next
        // response.
        return uploadedUrls.isEmpty();
    }

    @Override
    protected void clearAllData() {
        uploadedUrls.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/photo/upload.html", 2, listener);
    }

    @Override
    protected void collectFileParts(Set<File> files, List<UploadPart> parts) {
        for (File file : files) {
            UploadPart part = new UploadPart();
            part.name = "image[]";
            part.file = file;
            parts.add(part);
        }
    }

    public ArrayMap<String, String> getUploadedUrls() {
        return uploadedUrls;
    }

    @Override
    protected String getSizeLimitTip() {
        return StringUtils2.getString(R.string.images_size_out_of_limit_tip);
    }

    @Override
    protected long getMaxFileSize() {
        return 30 * 1048576;
    }
}

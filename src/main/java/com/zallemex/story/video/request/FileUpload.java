/*
 * Uploads files as a multipart form. buildMultipartBody writes a "file" part and a keyId for each
 * existing file, then appends the base class's form params as string fields. The server reply
 * supplies url and uri, read back through getClient and getUri. An upload whose reply has no url
 * counts as empty, and the size limit and its tip are handed to the base class.
 */
package com.zallemex.story.video.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.babyalbums.request.BaseUploadRequest;

import java.io.File;
import java.util.List;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 文件上传请求
 */
public class FileUpload extends BaseUploadRequest {

    private String url;
    private String uri;

    /**
     * Fixed by the constructor. The no-arg constructor keeps 0, so keyId becomes headImg, while
     * any other value, for example 3, yields comment.
     */
    private int uploadType = 0; // 0:头像上传，其他:其他上传

    public FileUpload() {
        // 默认头像上传
    }

    public FileUpload(int uploadType) {
        this.uploadType = uploadType;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        url = JSONUtils.getString("url", jsonObject);
        uri = JSONUtils.getString("uri", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(url);
    }

    @Override
    protected void clearAllData() {
        url = null;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/file/fileUpload.html", 2, listener);
    }

    @Override
    protected RequestBody buildMultipartBody(Set<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        ArrayMap<String, Object> params = buildFormParams();
        for (File file : files) {
            // Null or missing files are skipped, so a set holding only missing files produces a
            // body with just the form fields.
            if (file != null && file.exists()) {
                // 第二个参数作为文件名传递
                builder.addFormDataPart("file", file.getName(), RequestBody.create(MIME_OCTET_STREAM, file));
                // keyId:上传类型，头像上传为headImg，其他为comment
                builder.addFormDataPart("keyId", uploadType == 0 ? "headImg" : "comment");
            }
        }

        // 添加表单字段
        for (String key : params.keySet()) {
            // String.valueOf turns each param into text, so a null value is sent as the text
            // "null".
            builder.addFormDataPart(key, String.valueOf(params.get(key)));
        }
        return builder.build();
    }

    public String getClient() {
        return url;
    }

    public String getUri() {
        return uri;
    }

    @Override
    protected void collectFileParts(Set<File> files, List<UploadPart> parts) {
        // 文件已在 buildMultipartBody 中添加
    }

    /**
     * 上传文件大小限制(2M)
     */
    @Override
    protected long getMaxFileSize() {
        return 2 * 1024 * 1024L;
    }

    /**
     * 文件过大时的错误提示
     */
    @Override
    protected String getSizeLimitTip() {
        return "文件过大，上传失败";
    }
}

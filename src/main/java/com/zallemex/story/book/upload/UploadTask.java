/*
 * Uploads one numbered chunk of a file as a multipart POST and reports the outcome to an
 * UploadListener on the main thread. run reads the chunk, adds file_name, total_blob_num and
 * blob_num fields, and enqueues the request on an OkHttp client that must be set with
 * setHttpClient first. The async callback maps the server's code to a status (2 uploading, 4
 * failed, 5 finished). postMessage sends that status as msg.what to a main-looper Handler, which
 * picks the listener method. blobNum never changes inside the task, so each run sends the same
 * chunk.
 */
package com.zallemex.story.book.upload;

import timber.log.Timber;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.utils.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask implements Runnable {

    /**
     * Computed once when the class loads, so every task shares it. It ends up only in the content
     * type of the file part, since MultipartBody.Builder makes its own boundary for the whole
     * body.
     */
    static String boundary = "----------" + System.currentTimeMillis();

    public static final MediaType multipartType = MediaType.parse("multipart/form-data;boundary=" + boundary);
    private OkHttpClient httpClient;
    private String uploadUrl;
    private String filePath;
    private String fileName;
    private int status;
    private int blobNum;
    private int totalBlobNum;
    private String taskId;
    private UploadListener listener;
    /**
     * Chunk length in bytes, 1 MiB unless the builder gives a positive size.
     */
    private int chunkSize = 1024 * 1024;

    // msg.what carries the status: 2 uploading, 4 failed, 5 finished
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what, such as the builder's default of 1, are ignored.
            switch (msg.what) {
                case 4:
                    if (listener != null) {
                        // Passes the status field as it reads on the main thread at this moment,
                        // not msg.what, together with the error text.
                        listener.onStatusChanged(UploadTask.this, status, (String) msg.obj);
                    }
                    break;
                case 2:
                    if (listener != null) {
                        listener.onBlobUploaded(UploadTask.this, blobNum);
                    }
                    break;
                case 5:
                    if (listener != null) {
                        listener.onUploadSuccess(UploadTask.this, (String) msg.obj);
                    }
                    break;
            }
        }
    };

    private UploadTask(Builder builder) {
        this.taskId = builder.taskId;
        this.uploadUrl = builder.uploadUrl;
        this.fileName = builder.fileName;
        this.status = builder.status;
        this.blobNum = builder.blobNum;
        this.totalBlobNum = builder.totalBlobNum;
        // A builder size of zero or less keeps the 1 MiB default.
        if (builder.chunkSize > 0) {
            this.chunkSize = builder.chunkSize;
        }
        this.filePath = builder.filePath;
        this.listener = builder.listener;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        // Set before the request goes out, so a reply with an unrecognised code leaves the task at
        // 2 without posting anything.
        status = 2;

        Map<String, String> fieldMap = new HashMap<>();
        fieldMap.put("file_name", fileName);
        fieldMap.put("total_blob_num", totalBlobNum + "");
        fieldMap.put("blob_num", blobNum + "");

        //读取上传的分段文件
        int start = (blobNum - 1) * chunkSize;
        // blobNum is 1-based: with 1 MiB chunks, blob 3 starts at 2 * 1048576 = 2097152 bytes.
        byte[] chunkBytes = ChunkFileUtils.readChunk(start, file, chunkSize);
        //分段上传
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        addFormFields(builder, fieldMap);
        RequestBody fileBody = RequestBody.create(multipartType, chunkBytes);
        builder.addFormDataPart("file", fileName, fileBody);
        Request request = new Request.Builder()
                .headers(Headers.of(buildHeaders()))
                .url(uploadUrl)
                .post(builder.build())
                .build();
        // enqueue returns at once, and the callbacks below run on an OkHttp thread, which is why
        // results go through the main-looper handler.
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e("onFailure =%s", e.getMessage());
                status = 4;
                postMessage(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body and closes it; a body that is not JSON or
                    // lacks code lands in the JSONException branch.
                    JSONObject result = new JSONObject(response.body().string());
                    int code = result.getInt("code");
                    if (code == 101) { //101还有下一段，接着上传
                        status = 2;
                        postMessage("");
                    } else if (code == 100) { //100已全部上传成功
                        status = 5;
                        JSONObject resultJson = result.getJSONObject("result");
                        String uri = JSONUtils.getString("uri", resultJson);
                        // On success the message text is the uri from result, which the handler
                        // hands to onUploadSuccess.
                        postMessage(uri);
                    } else if (code == 99) { //服务端上传失败了
                        status = 4;
                        postMessage("上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = 4;
                    postMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * msg.what takes the status at the moment of posting, and obj carries an error text, an empty
     * string or the uploaded uri.
     */
    private void postMessage(String errorMsg) {
        Message msg = new Message();
        msg.what = status;
        msg.obj = errorMsg;
        handler.sendMessage(msg);
    }


    /**
     * Adds each entry as a plain text part; because the fields come from a HashMap, the order of
     * the parts is not fixed.
     */
    private void addFormFields(MultipartBody.Builder builder, Map<String, String> formFields) {
        if (formFields == null || formFields.isEmpty())
            return;
        Set<String> keys = formFields.keySet();
        for (String key : keys) {
            String value = formFields.get(key);
            builder.addFormDataPart(key, value);
        }
    }

    private ArrayMap<String, String> buildHeaders() {
        ArrayMap<String, String> headers = new ArrayMap<>(16);
        Map httpRequestHeader = BaseApplication.getApplication().getHttpAgent().getHttpRequestHeader();
        // The agent's headers are copied without mudid, which is removed from that map before the
        // copy.
        if (httpRequestHeader != null && httpRequestHeader.size() != 0) {
            httpRequestHeader.remove("mudid");
            headers.putAll(httpRequestHeader);
        }
        // mareacode is added only when the configured launcher area is non-empty.
        String mareacode = (String) Config.getValue(SysConfigKey.USER_LAUNCHER_AREA);
        if (!TextUtils.isEmpty(mareacode)) {
            headers.put("mareacode", mareacode);
        }
        return headers;
    }

    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public String getFileName() {
        return fileName;
    }

    public int getTotalBlobNum() {
        return totalBlobNum;
    }

    /**
     * run sets status to 2 when it starts, so a value set here before run does not survive it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public static class Builder {
        private String uploadUrl;
        private String filePath;
        private String fileName;
        /**
         * Tasks start at status 1, which the handler does not act on.
         */
        private int status = 1;
        private int blobNum;
        private int totalBlobNum;
        private String taskId;
        private UploadListener listener;
        /**
         * Zero unless set, which makes the task keep its default chunk size.
         */
        private int chunkSize;

        public Builder setUploadUrl(String uploadUrl) {
            this.uploadUrl = uploadUrl;
            return this;
        }

        public Builder setBlobNum(int blobNum) {
            this.blobNum = blobNum;
            return this;
        }

        public Builder setTotalBlobNum(int totalBlobNum) {
            this.totalBlobNum = totalBlobNum;
            return this;
        }


        public Builder setChunkSize(int chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setListener(UploadListener listener) {
            this.listener = listener;
            return this;
        }

        public UploadTask build() {
            return new UploadTask(this);
        }
    }
}

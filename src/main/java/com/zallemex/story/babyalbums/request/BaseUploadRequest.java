/*
 * Uploads a set of local files as one multipart POST and hands the parsed JSON result to
 * subclasses. setFiles keeps only files that exist. loadData then checks that the set is non-empty
 * and under getMaxFileSize, gets named parts from collectFileParts, adds the form params from
 * buildFormParams and the headers from buildHeaders, and enqueues the call on a lazily built
 * OkHttpClient. OkHttp runs the callbacks off the main thread, so every listener call is posted to
 * a main-looper Handler. Each reply first clears the subclass data; on HTTP 200 with code 100,
 * parseResponseData fills it before onSuccess, and every other outcome goes through notifyFailure.
 */
package com.zallemex.story.babyalbums.request;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.R;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.util.ServerClock;
import com.zallemex.story.helper.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseUploadRequest extends SignedDataProvider {

    /**
     * mime类型，JPEG格式图片使用
     **/
    public static final MediaType MIME_JPEG = MediaType.parse("image/jpeg");

    /**
     * mime类型，PNG格式图片使用
     **/
    public static final MediaType MIME_PNG = MediaType.parse("image/png");

    /**
     * mime类型，GIF格式图片使用
     **/
    public static final MediaType MIME_GIF = MediaType.parse("image/gif");

    /**
     * mime类型，二进制流，文件片段默认使用
     **/
    public static final MediaType MIME_OCTET_STREAM = MediaType.parse("application/octet-stream");

    private OkHttpClient httpClient;

    private Request lastRequest;

    /**
     * Set semantics drop duplicate File entries passed to setFiles; 16 is only the initial
     * capacity.
     */
    private Set<File> files = new ArraySet<File>(16);

    /**
     * Bound to the main looper so listener callbacks made from OkHttp worker threads run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 需要上传的文件
     *
     * @param files 需要上传的文件
     */
    public void setFiles(List<File> files) {
        // Cleared first so each call replaces the previous set; null or empty input leaves it
        // empty, and loadData then fails with the no-file message.
        this.files.clear();
        if (files == null || files.isEmpty()) {
            return;
        }
        this.files.addAll(files);
        //移除不存在的文件
        Iterator<File> iterator = this.files.iterator();
        // Files missing on disk at this point are dropped; buildMultipartBody checks existence
        // again when the upload is built.
        while (iterator.hasNext()) {
            if (!iterator.next().exists()) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void buildRequestParams(String action, ArrayMap requestBody) {
        super.buildRequestParams(action, requestBody);
    }


    @Override
    protected void loadData(final String method, int api, final ILoadPageEventListener listener) {
        final Set<File> files = getFiles();
        if (files == null || files.isEmpty()) {
            notifyFailure(listener, StringUtils2.getString(R.string.no_file_to_upload));
            return;
        }

        // The sizes are summed and checked as a whole: under a 30 MiB limit, three 11 MiB files
        // (33 MiB) fail although each is below it; the default Long.MAX_VALUE leaves the check
        // without effect.
        long totalSize = 0;

        for (File file : files) {
            totalSize += file.length();
        }

        // Because the test is >=, a total exactly equal to the limit is refused too.
        if (totalSize >= getMaxFileSize()) {
            notifyFailure(listener, getSizeLimitTip());

            return;
        }

        RequestBody body = buildMultipartBody(files);
        if (body == null) {
            notifyFailure(listener, StringUtils2.getString(R.string.no_file_to_upload));
            return;
        }
        Request.Builder builder = new Request.Builder();
        // Despite its name, this adds the buildHeaders entries as HTTP headers, skipping any with
        // an empty key or value.
        buildSortedQuery(builder);
        Request request = builder.url(buildUrl(method)).post(body).build();
        OkHttpClient client = getClient();
        if (client == null) {
            return;
        }
        if (listener != null) {
            // onBefore is posted before the call is enqueued, so on the main thread it is queued
            // ahead of any result callback.
            handler.post(listener::onBefore);
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException error) {
                String errorText = StringUtils2.getString(R.string.http_toast_tip_network_exception);
                // A timeout gets the network-busy text; any other IO failure gets the generic
                // network exception text, both with code 0.
                if (error instanceof SocketTimeoutException) {
                    //请求超时时提示网络忙
                    errorText = StringUtils2.getString(R.string.mtd_network_busy);
                }
                notifyFailure(listener, error, 0, errorText);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    //清空老数据
                    clearAllData();

                    // Only HTTP 200 is parsed; any other status closes the response and reports
                    // the server-failure text with code 0.
                    if (response.code() != 200) {
                        response.close();
                        notifyFailure(listener, null, 0,
                                StringUtils2.getString(R.string.http_toast_tip_server_req_failed));
                        return;
                    }

                    // getInt, getJSONObject and getString throw if code, result or message is
                    // missing or of the wrong type; the catch then reports code -2 with the HTTP
                    // status message.
                    JSONObject responseObject = new JSONObject(response.body().string());
                    apiResponseCode = responseObject.getInt("code");
                    JSONObject data = responseObject.getJSONObject("result");
                    apiResponseMessage = responseObject.getString("message");

                    if (apiResponseCode != 100) {
                        // Code 799 also pushes the message to the app's login-invalid observer
                        // when isLoginInvalidAlert allows it; the listener still gets the failure
                        // with the server code and the result data.
                        if (apiResponseCode == 799 && isLoginInvalidAlert()) {
                            BaseApplication.getApplication()
                                    .getLoginInvalidObserver()
                                    .onNext(apiResponseMessage);
                        }

                        notifyFailure(listener, null, apiResponseCode, apiResponseMessage, data);
                        return;
                    }

                    parseResponseData(data);

                    if (listener != null) {
                        handler.post(listener::onSuccess);
                    }
                } catch (Exception e) {
                    notifyFailure(listener, null, -2, response.message());
                }
            }
        });
        lastRequest = request;
    }

    private void notifyFailure(ILoadPageEventListener listener, String message) {
        notifyFailure(listener, null, 0, message);
    }

    private void notifyFailure(ILoadPageEventListener listener, Exception error, int errorCode, String message) {
        notifyFailure(listener, error, errorCode, message, null);
    }

    /**
     * All three overloads end here; with a null listener a failure is dropped without notice,
     * otherwise onFailure is posted to run on the main thread.
     */
    private void notifyFailure(ILoadPageEventListener listener, Exception error, int errorCode,
                               String message, JSONObject data) {
        if (listener != null) {
            handler.post(() -> dispatchFailure(listener, error, errorCode, message, data));
        }
    }

    private static void dispatchFailure(ILoadPageEventListener listener, Exception error,
                                        int errorCode, String message, JSONObject data) {
        listener.onFailure(error, errorCode, message, 1, data);
    }

    /**
     * 获取默认header头信息
     *
     * @return 获取默认header头信息
     */
    protected ArrayMap<String, String> buildHeaders() {
        // Starts from the HTTP agent's common headers, then adds mauth and mauthcode only when
        // both are present, then pauth, the area code and the API signature fields.
        ArrayMap<String, String> headers = new ArrayMap<>(16);

        Map httpRequestHeader = BaseApplication.getApplication().getHttpAgent().getHttpRequestHeader();
        if (httpRequestHeader != null && httpRequestHeader.size() != 0) {
            headers.putAll(httpRequestHeader);
        }

        String mauth = getManualLoginToken();
        String mauthcode = getManualLoginAuthCode();
        if (!TextUtils.isEmpty(mauth) && !TextUtils.isEmpty(mauthcode)) {
            headers.put("mauth", mauth);
            headers.put("mauthcode", mauthcode);
        }

        String pauth = getManualLoginPauth();
        if (!TextUtils.isEmpty(pauth)) {
            headers.put("pauth", pauth);
        }

        String areaCode = (String) Config.getValue(SysConfigKey.USER_LAUNCHER_AREA);
        if (!TextUtils.isEmpty(areaCode)) {
            headers.put("mareacode", areaCode);
        }

        // Time is taken in seconds from ServerClock; the nonce is the MD5 of a random UUID, and
        // the sign is the MD5 of app id, nonce, time and secret joined in that order.
        int time = (int) (ServerClock.getServerTime() / 1000);
        String nonce = StringUtils2.md5(UUID.randomUUID().toString());
        String sign = StringUtils2.md5("YOUR_API_APP_ID" + nonce + time + "YOUR_API_APP_SECRET");
        headers.put("X-Api-Appid", "YOUR_API_APP_ID");
        headers.put("X-Api-Time", String.valueOf(time));
        headers.put("X-Api-Nonce", nonce);
        headers.put("X-Api-Sign", sign);
        return headers;
    }

    /**
     * 构建文件上传请求
     *
     * @param files 需要上传的文件
     */
    protected RequestBody buildMultipartBody(Set<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        List<UploadPart> parts = new ArrayList<>(files.size());
        //文件部分
        collectFileParts(files, parts);
        ArrayMap<String, Object> body = buildFormParams();
        for (UploadPart part : parts) {

            String name = part.name;
            File file = part.file;

            // Parts with no name, with no file or with a file deleted since setFiles are skipped
            // instead of failing the whole upload.
            if (TextUtils.isEmpty(name) || file == null || !file.exists()) {
                //参数错误,不加入上传
                continue;
            }

            // The absolute path is sent as the part's filename, with the part's media type, which
            // is application/octet-stream unless collectFileParts set another.
            builder.addFormDataPart(name,
                    file.getAbsolutePath(),
                    RequestBody.create(part.mediaType, file));
        }
        //添加键值对
        for (String key : body.keySet()) {
            // Values are turned into text with String.valueOf, so a null value is sent as the text
            // null.
            builder.addFormDataPart(key, String.valueOf(body.get(key)));
        }
        return builder.build();
    }

    private void buildSortedQuery(Request.Builder builder) {
        ArrayMap<String, String> headers = buildHeaders();
        if (headers == null || headers.size() == 0) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private String buildUrl(String method) {
        return String.format(Locale.CHINA, "%s/%s",
                BaseApplication.getApplication().getServerHostManager().getApiServerHost(3),
                method);
    }

    private OkHttpClient getClient() {
        // Built once and reused for later calls; the timeout getters are read only at this first
        // build.
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(getConnectTimeout(), TimeUnit.SECONDS)
                    .readTimeout(getReadTimeout(), TimeUnit.SECONDS)
                    .writeTimeout(getWriteTimeout(), TimeUnit.SECONDS);
            httpClient = builder.build();
        }
        return httpClient;
    }

    /**
     * 表单参数拓展
     *
     * @return 返回表单参数
     */
    protected ArrayMap<String, Object> buildFormParams() {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // Fills the map through buildRequestParams with an empty action string; the override in
        // this class only delegates to the parent.
        buildRequestParams("", params);
        return params;
    }

    protected Set<File> getFiles() {
        return files;
    }

    /**
     * 收集文件列表
     *
     * @param files 需要上传的文件
     * @param parts 将文件列表转换为文件片段
     */
    protected abstract void collectFileParts(Set<File> files, List<UploadPart> parts);

    /**
     * OkHttp treats 0 as no timeout, so by default connect, read and write never time out unless a
     * subclass overrides these getters.
     */
    protected long getConnectTimeout() {
        return 0L;
    }

    protected long getReadTimeout() {
        return 0L;
    }

    protected long getWriteTimeout() {
        return 0L;
    }

    protected long getMaxFileSize() {
        return Long.MAX_VALUE;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    /**
     * Text passed to the listener when the size check fails; empty unless a subclass overrides it.
     */
    protected String getSizeLimitTip() {
        return "";
    }

    /**
     * 文件片段
     */
    public static class UploadPart {
        /**
         * 表单Key
         */
        String name;
        /**
         * 文件
         */
        File file;

        /**
         * Each part defaults to the generic binary type; collectFileParts can assign one of the
         * image MIME constants above instead.
         */
        MediaType mediaType = MIME_OCTET_STREAM;

    }
}

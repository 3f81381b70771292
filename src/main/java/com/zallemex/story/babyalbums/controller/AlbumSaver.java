/*
 * Saves a baby album in three stages: ask the user for a name, compress and upload the local
 * photos, then submit the album to the server. save opens the name dialog. Its confirm button
 * starts uploadImages, which hands the distinct local paths to the activity's compressor. The
 * compressed files are uploaded, and each local path in the album is swapped for its returned URL
 * before submitAlbum runs. Every ending, success or failure, is posted to the main looper, where
 * the progress dialog is dismissed and the SaveCallback set through setCallback is told.
 */
package com.zallemex.story.babyalbums.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.request.PhotoUploadRequest;
import com.zallemex.story.babyalbums.request.SaveAlbumRequest;
import com.zallemex.story.babyalbums.util.ImageCompressor;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.InputDialog;
import com.zallemex.story.helper.EmojiInputFilter;
import com.zallemex.story.helper.LoadingDialogHelper;
import com.zallemex.story.helper.MaxLengthFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保存相册的工具类
 */
class AlbumSaver {
    /**
     * Receives the final outcome. It may stay null, in which case only the progress dialog is
     * dismissed.
     */
    private SaveCallback callback;
    /**
     * Bound to the main looper so that handleSuccess and handleFailure touch the dialog and
     * callback on the UI thread, whatever thread the compressor or request reports from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ImageCompressor compressor;
    private LoadingDialogHelper progressDialog;
    private PreviewActivity activity;


    /**
     * Shares the activity's compressor instead of creating one, so the activity's compressor must
     * still be set when an AlbumSaver is built.
     */
    public AlbumSaver(PreviewActivity activity) {
        this.activity = activity;
        progressDialog = new LoadingDialogHelper(activity);
        progressDialog.setMessage(R.string.album_saving);
        compressor = this.activity.compressor;
    }

    public void save(BabyAlbum album) {
        showNameDialog(album);
    }

    /**
     * Prefills the dialog with the album's current name and shows the template name as the hint;
     * nothing is uploaded until the confirm action is clicked.
     */
    private void showNameDialog(BabyAlbum album) {
        String templateName = album.getTemplate().getName();
        String finalName = album.getName();
        InputDialog dialog = new InputDialog(activity);
        dialog.setTitle(R.string.album_title);
        dialog.setHint(templateName);
        dialog.setInputText(finalName);
        EditText editText = dialog.getInputView();
        // Caps input at 10 and chains the emoji filter; the listener shows a limit toast whenever
        // the filter reports a new length smaller than the previous one.
        MaxLengthFilter filter = new MaxLengthFilter(10);
        filter.setOnLengthChangeListener(new MaxLengthFilter.LengthChangeListener() {
            @Override
            public void onLengthChanged(int newLength, int previousLength) {
                if (previousLength > newLength) {
                    Toaster.showToast(activity, R.string.input_alubm_name_limit_tip);
                }
            }
        });
        //最大显示长度规则,表情过滤规则
        editText.setFilters(new InputFilter[]{filter, new EmojiInputFilter()});
        //取消按钮
        AlertAction cancelAction = AlertAction.cancelBuilder(activity).build();
        //确认按钮：使用输入的名称保存相册
        AlertAction confirmAction = AlertAction.confirmBuilder(activity).setCallback(new ActionCallback() {
            @Override
            public void onActionClick(AlertAction action) {
                // Fallback chain: input "  " trims to "", so the album's existing name is used; if
                // that is empty too, the template name is used. The album therefore never gets
                // saved with a blank name when either fallback has text.
                String finalAlbumName = dialog.getInputText();
                if (finalAlbumName != null) {
                    finalAlbumName = finalAlbumName.trim();
                }

                if (TextUtils.isEmpty(finalAlbumName)) {
                    finalAlbumName = finalName;
                }

                if (TextUtils.isEmpty(finalAlbumName)) {
                    finalAlbumName = templateName;
                }

                album.setName(finalAlbumName);
                uploadImages(album);
            }
        }).build();
        dialog.addAction(cancelAction);
        dialog.addAction(confirmAction);
        dialog.show();
    }

    /**
     * Shows the progress dialog before any work, so every path below must end in notifySuccess or
     * notifyFailure to dismiss it.
     */
    private void uploadImages(BabyAlbum album) {
        progressDialog.show();

        // 收集去重后的本地图片
        List<String> paths = album.getPics();
        List<String> localPaths = new ArrayList<>(16);

        for (int i = 0; i < paths.size(); i += 1) {
            String path = paths.get(i);
            if (URLUtil.isNetworkUrl(path)) {
                // 跳过网络图片
                continue;

            } else if (localPaths.contains(path)) {
                // 去重
                continue;
            }
            localPaths.add(path);
        }

        // With no local photos there is nothing to compress, so the album goes straight to
        // submission with null lists.
        if (localPaths.size() > 0) {
            this.compressor.setCallback(new ImageCompressor.CompressCallback() {
                @Override
                public void onSuccess(List<File> files) {
                    onImagesUploaded(album, localPaths, files);
                }

                @Override
                public void onError(Throwable e) {
                    final String message = getText(R.string.saved_failed);
                    notifyFailure(message);
                }
            }).compressAll(localPaths);

        } else {
            onImagesUploaded(album, null, null);
        }
    }

    /**
     * Null or empty files skip the upload; otherwise localPaths must be the list that was
     * compressed.
     */
    private void onImagesUploaded(BabyAlbum album, List<String> localPaths, final List<File> files) {
        if (files != null && files.size() > 0) {
            // upload local images
            final PhotoUploadRequest helper = new PhotoUploadRequest();
            helper.setFiles(files);
            helper.loadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {
                }

                @Override
                public void onSuccess() {
                    // 组装成最终的图片信息给服务器保存
                    final List<String> urls = album.getPics();
                    Map<String, String> resultMap = helper.getUploadedUrls();
                    for (int i = 0; i < urls.size(); i++) {
                        String fakeUrl = urls.get(i);
                        int index = localPaths.indexOf(fakeUrl);
                        if (index >= 0) {
                            String path = files.get(index).getAbsolutePath();
                            String url = resultMap.get(path);
                            urls.set(i, url);
                        }
                    }

                    submitAlbum(album);
                }

                @Override
                public void onFailure(Throwable error, int statusCode, String responseStringData, int loadDataMode, JSONObject jsonResult) {
                    final String genericMessage = getText(R.string.saved_failed);

                    // The server's response text is shown when present; the generic saved_failed
                    // text is used only when it is empty.
                    String message =  responseStringData;
                    if(TextUtils.isEmpty(message)) {
                        message = genericMessage;
                    }
                    notifyFailure(message);
                }
            });

        } else {
            // save album info
            submitAlbum(album);
        }
    }

    /**
     * Final stage, reached after uploads or directly when no local photos exist; success is the
     * only route to notifySuccess.
     */
    private void submitAlbum(BabyAlbum album) {
        // save album info
        final SaveAlbumRequest saveAlbumRequest = new SaveAlbumRequest(album);
        saveAlbumRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                notifySuccess();
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String responseStringData, int loadDataMode, JSONObject jsonResult) {
                notifyFailure(getText(R.string.saved_failed));
            }
        });
    }

    /**
     * Posts rather than calls directly, so the dismiss and callback run on the main thread.
     */
    private void notifySuccess() {
        handler.post(() -> AlbumSaver.this.handleSuccess());
    }

    private void handleSuccess() {
        progressDialog.dismiss();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * 在主线程中执行调用SaveCallback的onFailure方法
     *
     * @param message :错误的消息
     */
    private void notifyFailure(final String message) {
        handler.post(() -> AlbumSaver.this.handleFailure(message));
    }

    /**
     * 在UI线程中进行回调
     */
    private void handleFailure(String message) {
        progressDialog.dismiss();
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    /**
     * Resolves a string resource through the activity, which is why failure messages need the
     * activity alive.
     */
    String getText(int resId) {
        return activity.getString(resId);
    }

    public interface SaveCallback {
        void onSuccess();
        void onFailure(String message);
    }

    /**
     * Must be set before save for the outcome to reach the caller; a later call replaces the
     * earlier callback.
     */
    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }


}

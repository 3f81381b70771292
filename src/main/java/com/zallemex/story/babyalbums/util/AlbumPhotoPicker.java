/*
 * Lets the user add images from the camera or a gallery picker, then hands the resulting URIs and
 * file paths to an ImagesSelectedListener. pickMultiple or pickSingle shows a source menu whose
 * actions call takePhoto or openAlbum. Those calls clear idle and launch an activity for result.
 * The host must forward its onActivityResult here so the matching branch can collect the output.
 * Under pickSingle, camera shots pass through a crop screen first and gallery picks are cropped by
 * the picker, so each yields only a path.
 */
package com.zallemex.story.babyalbums.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.controller.CaptureManager;
import com.zallemex.story.babyalbums.ui.PhotoSourceMenu;
import com.zallemex.story.babyalbums.ui.PhotoSourceMenuBuilder;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.ActionSheetDialog;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ui.CustomCropActivity;

import java.util.ArrayList;
import java.util.List;

public class AlbumPhotoPicker implements ActionSheetDialog.ActionSheetListener {

    private String fileNamePrefix;
    /**
     * True when no launch from this picker is waiting for a result; onActivityResult ignores
     * results while it is true.
     */
    private boolean idle = true;
    private Activity activity;
    private ImagesSelectedListener resultListener;
    private List<Uri> selectedUris = new ArrayList<>();
    private List<String> selectedPaths = new ArrayList<>();
    private CaptureManager pickerController;
    private int maxCount;
    private CancelListener cancelListener;
    private String cropTempDir;
    private String cropFileName;
    private boolean pendingCrop = false;
    /**
     * When true, the camera uses request code 104 and the gallery uses 103 with cropping; here
     * only pickSingle sets it.
     */
    public boolean takingPhoto;

    public AlbumPhotoPicker(Activity activity) {
        initTempDir();
        this.activity = activity;
    }

    private void initTempDir() {
        // Crop output goes to a fixed folder on external storage. The prefix is the construction
        // time in milliseconds, so every crop from one picker instance writes to the same file
        // name.
        this.cropTempDir = Environment.getExternalStorageDirectory().getPath() + "/takePhotoCropTemp/";
        this.fileNamePrefix = System.currentTimeMillis() + "";
        com.zhihu.matisse.ui.CropFileUtils.createDirectory(cropTempDir);
    }

    public void pickMultiple(int maxCount) {
        if (maxCount <= 0) {
            // 选取至少要大于0
            Toaster.showToast(activity, R.string.choose_at_least_one_image_tip);
            return;
        }
        this.maxCount = maxCount;
        PhotoSourceMenu dialog = PhotoSourceMenuBuilder.create(activity)
                .setTakePhotoListener(item -> this.takePhoto(item))
                .setPickFromGalleryListener(item -> this.openAlbum(item))
                .build();
        // 设置关闭的回调
        dialog.setListener(this);
        dialog.show();
    }

    public void pickSingle() {
        takingPhoto = true;
        this.maxCount = 1;
        PhotoSourceMenu dialog = PhotoSourceMenuBuilder.create(activity)
                .setTakePhotoListener(item -> this.takePhoto(item))
                .setPickFromGalleryListener(item -> this.openAlbum(item))
                .build();
        // 设置关闭的回调
        dialog.setListener(this);
        dialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drops a result when nothing is pending or the activity did not return OK. If a crop was
        // pending, that cancel instead relaunches the camera so the user can retake the photo.
        if (idle || resultCode != Activity.RESULT_OK) {
            if (pendingCrop) {
                pendingCrop = false;
                takePhoto((AlertAction) null);
            }
            return;
        }
        // Marks the pick finished before branching; the 104 branch clears it again so the crop
        // result is still accepted.
        idle = true;
        // 执行清空操作
        List<Uri> uris = selectedUris;
        List<String> paths = selectedPaths;
        // The same two list instances are reused, so clearing them here also empties the lists
        // handed to the listener on the previous result.
        uris.clear();
        paths.clear();

        // Request codes match the launches: 102 is the multi-select gallery, 101 the plain camera,
        // 104 the camera before a crop, 5 the crop screen and 103 the gallery with crop.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            List<Uri> uriResults = Matisse.obtainResult(data);
            List<String> pathResults = Matisse.obtainPathResult(data);
            uris.addAll(uriResults);
            paths.addAll(pathResults);
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // 拍摄
            Uri uri = getController().getOutputUri();
            // The pick is finished, so a later result is dropped as idle.
            idle = true;
            String path = getController().getCapturedPath();
            uris.add(uri);
            paths.add(path);
        } else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            // 拍摄(修改头像)
            idle = false;
            // Example: after pickSingle and a camera shot, takePhoto used 104, this branch starts
            // the crop with code 5, and the cropped path arrives in the 5 branch below.
            pendingCrop = true;
            String path = getController().getCapturedPath();
            startCrop(path);
        } else if (requestCode == 5) {
            // 裁剪头像返回
            pendingCrop = false;
            String outputPath = data.getStringExtra("destPath");
            paths.add(outputPath);
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            // 选择图片
            String outputPath = data.getStringExtra("destPath");
            paths.add(outputPath);
        }

        // The listener is called only when some branch added output, so the 104 branch, which only
        // starts the crop, reports nothing.
        if (uris.size() != 0 || paths.size() != 0) {
            if (resultListener != null) {
                resultListener.onImagesSelected(uris, paths);
            }
        }
    }

    /**
     * 拍摄
     */
    private void takePhoto(AlertAction item) {
        UMengEventUtils.onEvent("head_switch_click", "拍照");
        idle = false;
        getController().launchCamera(activity, takingPhoto ? 104 : 101);
    }

    private void openAlbum(AlertAction item) {
        UMengEventUtils.onEvent("head_switch_click", "相册");
        idle = false;
        // Limits choices to JPEG and PNG and to maxCount items.
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(false)
                .showSingleMediaType(true)
                .maxSelectable(maxCount)
                .theme(R.style.Matisse_Tuer)
                .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(1)
                .thumbnailScale(0.85f)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .crop(takingPhoto)
                .forResult(takingPhoto ? 103 : 102);
    }


    public CaptureManager getController() {
        // Created lazily and kept, so the output URI and path read in onActivityResult come from
        // the same controller that launched the camera.
        if (pickerController == null) {
            pickerController = new CaptureManager(activity);
        }
        return pickerController;
    }

    public void setResultListener(ImagesSelectedListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onCancel() {
        UMengEventUtils.onEvent("head_switch_click", "取消");
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    private void startCrop(String path) {
        Intent intent = new Intent(activity, CustomCropActivity.class);
        intent.putExtra("sourcePath", path);
        // The crop screen reads its source from sourcePath and writes to destPath, which the 5
        // branch of onActivityResult reads back.
        cropFileName = fileNamePrefix + "crop.jpg";
        intent.putExtra("destPath", cropTempDir + cropFileName);
        activity.startActivityForResult(intent, 5);
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface ImagesSelectedListener {
        void onImagesSelected(List<Uri> uris, List<String> paths);
    }

}

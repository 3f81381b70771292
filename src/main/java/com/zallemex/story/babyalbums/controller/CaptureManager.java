/*
 * Launches the system camera so it writes a full-size photo into a new file under the public
 * Pictures directory, and saves recompressed copies of existing images to the same place.
 * launchCamera records the target file's path and Uri, which the caller reads back through
 * getCapturedPath and getOutputUri once the camera returns. saveCompressedCopy does its work
 * synchronously, while compressAsync runs it on the io scheduler and reports the outcome on the
 * main thread. The activity is held weakly and supplies the context for launching, for
 * FileProvider and for the scan broadcast.
 */
package com.zallemex.story.babyalbums.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.os.EnvironmentCompat;

import log.core.Logger;
import com.zallemex.story.babyalbums.util.ImageFormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CaptureManager {
    /**
     * Held weakly so this manager does not keep the activity alive.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Set by launchCamera only when a target file was created, stays null until then and is
     * replaced on each later launch, together with capturedPath.
     */
    private Uri outputUri;
    private String capturedPath;

    public CaptureManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void launchCamera(Context context, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Nothing happens when no app handles the capture intent or no target file could be made.
        // An IOException is logged and leaves photoFile null.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Logger.e("CaptureManager failed to create temp file: %s", e.getMessage());
            }
            if (photoFile != null) {
                capturedPath = photoFile.getAbsolutePath();
                // Below API 24 a plain file Uri is passed. From API 24 on, the file is exposed
                // through the app's FileProvider authority instead.
                if (Build.VERSION.SDK_INT < 24) {
                    outputUri = Uri.fromFile(photoFile);
                } else {
                    outputUri = FileProvider.getUriForFile(
                            activityRef.get(),
                            "com.zallemex.story.fileprovider",
                            photoFile);
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Below API 21 read and write access to the output Uri is granted explicitly to
                // every activity that resolves the intent, in addition to the flag on the intent.
                if (Build.VERSION.SDK_INT < 21) {
                    List<ResolveInfo> resInfoList = context.getPackageManager()
                            .queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, outputUri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                activityRef.get().startActivityForResult(intent, requestCode);
            }
        }
    }

    private File createImageFile() throws IOException {
        // File names follow the pattern JPEG_yyyyMMdd_HHmmss.jpg in the default locale, inside a
        // TuerStory folder under the public Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        String imageFileName = String.format("JPEG_%s.jpg", timeStamp);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        storageDir = new File(storageDir, "TuerStory");
        // Returns null rather than throwing when the folder cannot be created or the storage
        // holding the file is not mounted.
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return null;
            }
        }
        File file = new File(storageDir, imageFileName);
        String s = EnvironmentCompat.getStorageState(file);
        if (!Environment.MEDIA_MOUNTED.equals(s)) {
            return null;
        }
        return file;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public String getCapturedPath() {
        return capturedPath;
    }

    public boolean saveCompressedCopy(File file) {
        Context context = activityRef.get();
        // Returns false without writing when the activity is gone or the source file is null or
        // missing.
        if (context == null || file == null || !file.exists()) {
            return false;
        }

        String path = file.getAbsolutePath();
        boolean result = false;

        // The output format follows the source's MIME type as mapped by ImageFormatUtils, while
        // the new file keeps the .jpg name from createImageFile.
        String mime = ImageFormatUtils.getMimeType(path);
        Bitmap.CompressFormat format = ImageFormatUtils.toCompressFormat(mime);

        try {
            File output = createImageFile();
            if (output == null) {
                return false;
            }

            FileOutputStream fos = new FileOutputStream(output);
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // Quality is 80 out of 100. The stream is closed in the finally block even if
                // decoding or compressing throws.
                result = bitmap.compress(format, 80, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            // Only a successful write is announced to the media scanner, so the gallery lists it.
            // An IOException is printed and the current result is returned.
            if (result) {
                //broadcast to gallery
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(output);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void compressAsync(File file, SaveResultListener listener) {
        // Any exception thrown by saveCompressedCopy reaches the error consumer and is reported as
        // false. With a null listener, neither outcome is reported.
        io.reactivex.Observable.just(file).map(new io.reactivex.functions.Function<File, Boolean>() {
            @Override
            public Boolean apply(File file) {
                return saveCompressedCopy(file);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ok) {
                        if (listener != null) {
                            listener.onResult(ok);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                });
    }

    public interface SaveResultListener {
        void onResult(boolean ok);
    }
}

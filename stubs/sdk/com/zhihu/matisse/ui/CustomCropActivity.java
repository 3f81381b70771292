// Stand-in for the crop screen of the app's Matisse build (com.zhihu.matisse.ui), which no registry
// serves. Started with the extras "sourcePath" and "destPath", it crops the source image to its
// centred square (scaled down to at most 720 pixels), writes it as JPEG to destPath and returns
// RESULT_OK with "destPath"; it offers no choice of the crop area (own code).
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomCropActivity extends Activity {

    private static final int MAX_SIZE = 720;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sourcePath = getIntent().getStringExtra("sourcePath");
        String destPath = getIntent().getStringExtra("destPath");
        if (sourcePath != null && destPath != null && cropSquare(sourcePath, destPath)) {
            setResult(RESULT_OK, new Intent().putExtra("destPath", destPath));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Writes the centred square of the image at sourcePath to destPath; false if it can't. */
    static boolean cropSquare(String sourcePath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            return false;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(sourcePath, options);
        if (source == null) {
            return false;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        if (size > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        File dest = new File(destPath);
        CropFileUtils.createDirectory(dest.getParent());
        try (OutputStream out = new FileOutputStream(dest)) {
            return square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}

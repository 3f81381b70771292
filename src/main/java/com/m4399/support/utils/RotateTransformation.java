/*
 * Rotates a bitmap by a fixed angle as a Glide transformation, drawing a new bitmap through a
 * rotation matrix with filtering on; the requested output size and the pool are not used.
 */
package com.m4399.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片旋转
 */
public class RotateTransformation extends BitmapTransformation {

    private final float degrees;

    public RotateTransformation(Context context, float degrees) {
        super(context);
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public String getId() {
        // The angle is part of the id so results for different angles are cached apart, e.g. 90
        // gives "RotateTransformation90.0".
        return "RotateTransformation" + degrees;
    }
}

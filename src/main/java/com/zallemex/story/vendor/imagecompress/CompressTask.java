/*
 * Compresses one image file into a target file with two decode passes. The first reads only the
 * bounds and MIME type. The second decodes at the sample size chosen by the SampleSizer, then the
 * bitmap is rotated per EXIF and written with the configured quality. The output format is the
 * explicit one if set, otherwise it is derived from the source MIME type. compress returns the
 * target file and throws IOException when decoding fails.
 */
package com.zallemex.story.vendor.imagecompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressTask {

    private File source;
    private File target;
    private SampleSizer sampleSizer;
    private int quality;
    private Bitmap.CompressFormat format;

    public CompressTask(File source, File target, SampleSizer sampleSizer, int quality, Bitmap.CompressFormat format) {
        this.source = source;
        this.target = target;
        this.sampleSizer = sampleSizer;
        this.quality = quality;
        this.format = format;
    }

    public File compress() throws IOException {
        // Creates the output directory first. A failed mkdirs is ignored and would surface later
        // as an exception from FileOutputStream.
        File dir = target.getParentFile();
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            String path = source.getAbsolutePath();

            // get raw width and height
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth, outHeight and outMimeType are filled in,
            // so choosing the size costs no pixel memory.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(path, options);
            int rawWidth = options.outWidth;
            int rawHeight = options.outHeight;
            String mimeType = options.outMimeType;

            // calc and set SampleSize
            options.inJustDecodeBounds = false;
            // A sample size above 1 decodes a downscaled bitmap; for example, 2 halves each side.
            options.inSampleSize = sampleSizer.calculateSampleSize(rawWidth, rawHeight);

            // decodeFile sample bitmap
            // rotateIfNeeded
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // decodeFile returns null for unreadable or non-image files. Throwing here happens
            // before the output stream is opened, so no target file is created.
            if (bitmap == null) {
                throw new IOException("Cannot decode image: " + path);
            }
            // EXIF is read from the source path, because the decoded bitmap carries no orientation
            // metadata.
            bitmap = BitmapUtils2.rotateIfNeeded(bitmap, path);
            fos = new FileOutputStream(target);
            bitmap.compress(toCompressFormat(mimeType), quality, fos);

        } finally {
            // The stream is flushed and closed even when compression throws.
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }

        return target;
    }

    private Bitmap.CompressFormat toCompressFormat(String mimeType) {
        if (format != null) {
            return this.format;
        } else {
            switch (mimeType) {
                case "image/jpeg":
                    return Bitmap.CompressFormat.JPEG;
                case "image/png":
                    return Bitmap.CompressFormat.PNG;
                case "image/webp":
                    return Bitmap.CompressFormat.WEBP;
                default:
                    // Unrecognised types, such as GIF, fall back to JPEG.
                    return Bitmap.CompressFormat.JPEG;
            }
        }
    }
}

package com.zallemex.story.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Hashtable;

import app.log.Debug;

public class QrCodeEncoder {

    /**
     * Returns null for an empty url or when encoding throws. Otherwise it returns a width×height
     * bitmap with black for set modules and white elsewhere.
     */
    public static Bitmap encodeQrCode(String url, int width, int height) {
        Bitmap bitmap = null;
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            Hashtable textInfo = new Hashtable();
            textInfo.put(com.d.b.b_2.CHARACTER_SET, "utf-8");
            com.d.b.b.a_2 writer = new com.d.b.b.a_2();
            com.d.b.a.b_2 bitMatrix = writer.a(url, com.d.b.a_2.QR_CODE, width, height, textInfo);
            // Pixels are stored row by row. With width 200, pixel (3, 2) sits at index 2*200+3 =
            // 403.
            int[] pixelsColor = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.a(x, y)) {
                        pixelsColor[y * width + x] = 0xff000000;
                    } else {
                        pixelsColor[y * width + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixelsColor, 0, width, 0, 0, width, height);
        } catch (com.d.b.c_2 e) {
            Debug.e(e);
        }
        return bitmap;
    }
}

/*
 * Renders text into a QR code bitmap with ZXing, using a UTF-8 character-set hint and turning each
 * module of the bit matrix into an opaque black or white pixel.
 */
package com.zallemex.story.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Hashtable;

import app.log.Debug;

public class QrCodeEncoder {

    public static Bitmap encodeQrCode(String url, int width, int height) {
        Bitmap bitmap = null;
        try {
            if (TextUtils.isEmpty(url)) {
                // Empty or null input returns null before any encoding happens.
                return null;
            }
            Hashtable textInfo = new Hashtable();
            textInfo.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
            com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
            com.google.zxing.common.BitMatrix bitMatrix = writer.encode(url, com.google.zxing.BarcodeFormat.QR_CODE, width, height, textInfo);
            // Pixels are stored row by row at index y*width+x; for width 200, the point (3, 2)
            // lands at index 403.
            int[] pixelsColor = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixelsColor[y * width + x] = 0xff000000;
                    } else {
                        pixelsColor[y * width + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixelsColor, 0, width, 0, 0, width, height);
        } catch (com.google.zxing.WriterException e) {
            // A WriterException is logged and the method returns null, because the bitmap was
            // never assigned.
            Debug.e(e);
        }
        return bitmap;
    }
}

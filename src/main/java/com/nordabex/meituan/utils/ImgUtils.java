package com.nordabex.meituan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImgUtils {

    /**
     * Longest side of the thumbnail sent with an image message, in pixels.
     */
    private static final int SMALL_IMG_SIZE = 200;

    /**
     * A Base64 JPEG thumbnail of the image at path, its longest side about SMALL_IMG_SIZE pixels.
     * An unreadable file gives "".
     */
    public static String getSmallImg(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= SMALL_IMG_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return bitmapToBase64(BitmapFactory.decodeFile(path, options));
    }

    /**
     * Null when the text is not Base64 image data (e.g. a URL).
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * JPEG at quality 60, Base64 without line breaks. A null bitmap gives "".
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

// Stand-in for GDCompress (com.wgd.gdcp.gdcplibrary), not served by any registry: the constructor
// starts the work on a worker thread. The image is decoded with an inSampleSize, scaled down so
// its longer side is at most MAX_SIDE, written as JPEG to destPath, and the listener hears
// OnSuccess(destPath) or OnError(code, message) on the main looper.
package com.wgd.gdcp.gdcplibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GDCompress {

    private static final int ERROR_DECODE = 1;
    private static final int ERROR_WRITE = 2;

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public GDCompress(Context context, String srcPath, String destPath, GDCompressImageListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = side > 0 && new File(srcPath).isFile() ? BitmapFactory.decodeFile(srcPath, options) : null;
            if (bitmap == null) {
                main.post(() -> listener.OnError(ERROR_DECODE, "cannot decode image " + srcPath));
                return;
            }
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                bitmap.recycle();
                bitmap = scaled;
            }
            File dest = new File(destPath);
            if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(dest)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) throw new IOException("JPEG encoding failed");
            } catch (IOException e) {
                main.post(() -> listener.OnError(ERROR_WRITE, "cannot write " + destPath + ": " + e.getMessage()));
                return;
            } finally {
                bitmap.recycle();
            }
            main.post(() -> listener.OnSuccess(destPath));
        }, "GDCompress").start();
    }
}

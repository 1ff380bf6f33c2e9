// Stand-in for VideoCompress (com.vincent.videocompressor), a video transcoder that no served
// package provides, in the four-argument form this app calls. It does not transcode: it copies the
// source file to the destination on a worker thread, then reports on the main looper onSuccess
// with the payload the caller passed in, or onFail with the error.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public static void compressVideoMedium(final String srcPath, final String destPath, final String payload,
                                           final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread() {
            @Override
            public void run() {
                String error = null;
                try {
                    File dest = new File(destPath);
                    if (dest.getParentFile() != null) {
                        dest.getParentFile().mkdirs();
                    }
                    try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dest)) {
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    error = String.valueOf(e.getMessage());
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onProgress(100f);
                            listener.onSuccess(payload);
                        } else {
                            listener.onFail(failure);
                        }
                    }
                });
            }
        }.start();
    }

    public interface CompressListener {
        void onStart();

        void onSuccess(String payload);

        void onFail(String error);

        void onProgress(float percent);
    }
}

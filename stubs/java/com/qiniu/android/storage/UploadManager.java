// Stand-in for the Qiniu upload SDK (com.qiniu.android), a cloud storage these machines do not
// reach. put() sends the file, on a worker thread, to the replacement server that stores and serves
// it: POST <meituan.server>/qiniu/upload?key=<key>&token=<token> with the file's bytes as the body
// (setting meituan.server, default https://shop-app.example). It reports progress, then
// complete(key, info, {"key","hash"}) on the main looper; a failed connection gives a non-OK info.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UploadManager {

    private final Configuration config;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    String[] answer = send(filePath, key, token, options);
                    int status = Integer.parseInt(answer[0]);
                    info = new ResponseInfo(status, status == 200 ? null : answer[1]);
                    try {
                        response = new JSONObject(answer[1]);
                    } catch (JSONException e) {
                        response = null;
                    }
                } catch (CancelledException e) {
                    info = new ResponseInfo(ResponseInfo.CANCELLED, "cancelled by user");
                } catch (IOException e) {
                    info = new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e));
                }
                final ResponseInfo done = info;
                final JSONObject body = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, done, body);
                    }
                });
            }
        }.start();
    }

    /** Returns the HTTP status and the answer's body. */
    private String[] send(String filePath, final String key, String token, UploadOptions options) throws IOException {
        File file = new File(filePath);
        final long length = file.length();
        // The file goes as one raw POST body to the server named by the meituan.server system
        // property. Qiniu's SDK instead sends a form upload, or a resumable block upload for large
        // files, to Qiniu's own hosts. Here params, checkCrc, useHttps and putThreshold are never
        // read.
        String server = System.getProperty("meituan.server", "https://shop-app.example");
        URL url = new URL(server + "/qiniu/upload?key=" + URLEncoder.encode(key, "UTF-8")
                + "&token=" + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(config.connectTimeout * 1000);
            connection.setReadTimeout(config.responseTimeout * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type",
                    options != null && options.mimeType != null ? options.mimeType : "application/octet-stream");
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[Math.max(config.chunkSize, 1)];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                        throw new CancelledException();
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    if (options != null && options.progressHandler != null) {
                        final double percent = length == 0 ? 1 : (double) sent / length;
                        final UpProgressHandler progress = options.progressHandler;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.progress(key, percent);
                            }
                        });
                    }
                }
            }
            int status = connection.getResponseCode();
            InputStream answer = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (answer != null) {
                try (InputStream in = answer) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            return new String[]{String.valueOf(status), body.toString("UTF-8")};
        } finally {
            connection.disconnect();
        }
    }

    private static class CancelledException extends IOException {
    }
}

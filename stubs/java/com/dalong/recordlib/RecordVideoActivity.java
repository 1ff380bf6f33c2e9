// Stand-in for the dalong video recorder (com.dalong.recordlib), which records from a camera these
// machines do not have. Instead of recording it copies the video file that the setting
// stubs.video.file names to the destination the caller gives under "video_path" and returns
// result code 1000 with that path under "TAKE_VIDEO_PATH"; with no such file (or a failed copy)
// it returns RESULT_CANCELED.
package com.dalong.recordlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordVideoActivity extends Activity {

    private static final int RESULT_VIDEO = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = System.getProperty("stubs.video.file");
        String dest = getIntent().getStringExtra("video_path");
        if (source != null && new File(source).isFile()) {
            try {
                if (dest == null) {
                    dest = source;
                } else {
                    copy(new File(source), new File(dest));
                }
                setResult(RESULT_VIDEO, new Intent().putExtra("TAKE_VIDEO_PATH", dest));
                finish();
                return;
            } catch (IOException e) {
                // falls through to a cancelled recording
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private static void copy(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}

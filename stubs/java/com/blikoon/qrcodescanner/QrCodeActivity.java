// Stand-in for the blikoon QR code scanner (com.blikoon.qrcodescanner), which reads a camera these
// machines do not have. Instead of a camera frame it decodes the image file that the setting
// stubs.qrcode.image names, with zxing, and returns RESULT_OK with the text under
// "com.blikoon.qrcodescanner.got_qr_scan_relult" (sic); with no such file, or no QR code in it,
// it returns RESULT_CANCELED.
package com.blikoon.qrcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class QrCodeActivity extends Activity {

    private static final String EXTRA_RESULT = "com.blikoon.qrcodescanner.got_qr_scan_relult";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(System.getProperty("stubs.qrcode.image"));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        }
        finish();
    }

    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        // read through a stream: decodeFile's own close of the file fails under Robolectric's native graphics
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}

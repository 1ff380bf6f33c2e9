/*
 * Sends a bitmap to WeChat as an image message through the app-wide wxapi, which WxUtils.regWxApi
 * sets. The full bitmap becomes the message body, a 150 by 150 PNG copy becomes the thumbnail, and
 * a timestamped transaction id tags the request.
 */
package com.nordabex.meituan.utils;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.nordabex.meituan.App;

import java.io.ByteArrayOutputStream;

public class ShareUtils {

    private static final int THUMB_SIZE = 150;

    /**
     * scene goes straight into req.scene, so it picks the target scene. A null or
     * recycled bitmap returns silently, without a toast.
     */
    public static void shareWx(Bitmap bitmap, int scene) {

        if (App.Companion.getApp().wxapi == null) {
            ToastUtils.showShort("微信分享未初始化");
            return;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // Scales to an exact square, so a non-square image is stretched rather than cropped.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);

        msg.thumbData = bmpToByteArray(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = scene;

        App.Companion.getApp().wxapi.sendReq(req);
    }

    private static byte[] bmpToByteArray(Bitmap bmpThumb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmpThumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private static String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "imgshareappdata" is followed
        // by the clock value; a null type yields only the number.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}

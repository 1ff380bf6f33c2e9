/*
 * Reads media metadata and builds small video thumbnails with Android's MediaMetadataRetriever and
 * ThumbnailUtils.
 */
package com.nordabex.meituan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class VideoUtils {

    /**
     * 获取媒体时长及视频宽高
     */
    public static Map<String, String> getRingDuring(Context context, String mUri) {

        // The map holds "duration", "width" and "height" as strings from the retriever, and any of
        // them may be null. The puts come after all three reads, so a thrown exception leaves the
        // map empty.
        Map<String, String> map = new HashMap<>();

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // With a null mUri no source is set, and the reads below run on a retriever that has
            // no data source.
            if (mUri != null) {
                mmr.setDataSource(context, Uri.parse(mUri));
            }
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String vwidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String vheight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            map.put("duration", duration);
            map.put("width", vwidth);
            map.put("height", vheight);
        } catch (Exception ex) {
            Log.e("TAG", "MediaMetadataRetriever exception " + ex);
        } finally {
            try { mmr.release(); } catch (java.io.IOException ignored) { } // release() throws since API 29
        }
        return map;
    }


    private static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // Center-crops the frame to width by height, and OPTIONS_RECYCLE_INPUT recycles the
        // intermediate bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static String getVideoSmallImg(String path) {
        // Makes a 79 by 108 micro thumbnail and returns what ImgUtils.bitmapToBase64 makes of it.
        Bitmap bitmap = getVideoThumbnail(path, 79, 108,
                MediaStore.Video.Thumbnails.MICRO_KIND);
        return ImgUtils.bitmapToBase64(bitmap);
    }
}

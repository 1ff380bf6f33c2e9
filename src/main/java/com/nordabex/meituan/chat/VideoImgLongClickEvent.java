package com.nordabex.meituan.chat;

import android.view.View;

/**
 * Posted on EventBus when a previewed chat image or video is long-pressed.
 */
public class VideoImgLongClickEvent {
    private VideoViewInfo info;
    private View view;

    public VideoImgLongClickEvent(VideoViewInfo info, View view) {
        this.info = info;
        this.view = view;
    }

    public VideoViewInfo getInfo() {
        return info;
    }

    public View getView() {
        return view;
    }
}

/*
 * Page of the chat media gallery. It inflates its own layout and, on a long press of the image,
 * posts a VideoImgLongClickEvent on the default EventBus with this page's VideoViewInfo and image
 * view.
 */
package com.nordabex.meituan.chat;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.previewlibrary.view.BasePhotoFragment;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import com.nordabex.meituan.R;

import org.greenrobot.eventbus.EventBus;

public class VideoImgFragment extends BasePhotoFragment {
    private VideoViewInfo viewInfo;
    QMUIListPopup save2GalleryPop;

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewInfo = (VideoViewInfo) getBeanViewInfo();
        // Returning false leaves the long press unconsumed, so other handlers on the view still
        // receive it.
        imageView.setOnLongClickListener(v -> {
            Log.d("SmoothImageView","onLongClick");
            EventBus.getDefault().post(new VideoImgLongClickEvent(viewInfo,imageView));
            return false;
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_photo_layout,container,false);
    }

}

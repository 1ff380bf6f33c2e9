/*
 * Adapts Glide to the image picker's ImageLoader, with each request tied to its ImageView's
 * context.
 */
package com.nordabex.meituan.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.blankj.utilcode.util.Utils;
import com.lcw.library.imagepicker.utils.ImageLoader;

/**
 * Image loading for the image picker: grid thumbnails are center-cropped, previews are shown
 * whole.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).apply(new RequestOptions().centerCrop()).into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // No view is given here, so the app context from utilcode's Utils is used.
        Glide.get(Utils.getApp()).clearMemory();
    }
}

/*
 * Implements the preview library's image loader with Glide. displayImage loads a path as a URL
 * when it contains "http" and otherwise decodes it as Base64 image bytes. displayGifImage always
 * loads the path as given. Both report the outcome to the library's MySimpleTarget, and onStop and
 * clearMemory pass the library's lifecycle and memory calls on to Glide.
 */
package com.nordabex.meituan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;
import com.nordabex.meituan.R;

public class TestImageLoader implements IZoomMediaLoader {


    @Override
    public void displayImage(Fragment fragment, String path, final ImageView imageView, final MySimpleTarget simpleTarget) {
        byte[] data = null;
        // isNetUrl picks the source: any path without "http" is taken as Base64 text, and Glide
        // then receives the decoded byte array instead of the string.
        if (!isNetUrl(path)) {
            data = Base64.decode(path,Base64.DEFAULT);
        }
        Glide.with(fragment)
                .load(data == null?path:data)
                .error(R.mipmap.img_default)
                .fitCenter().centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The library callback gets null in place of a drawable. Returning false
                        // lets Glide still put the error image R.mipmap.img_default into the view.
                        simpleTarget.onLoadFailed(null);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        simpleTarget.onResourceReady();
                        return false;
                    }
                })
                .into(imageView);
    }


    @Override
    public void displayGifImage(Fragment fragment, String path, ImageView imageView, final MySimpleTarget simpleTarget) {
        Glide.with(fragment)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.mipmap.img_default)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        simpleTarget.onLoadFailed(null);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        simpleTarget.onResourceReady();
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void onStop(Fragment fragment) {
        // Pauses this fragment's Glide requests when the preview stops.
        Glide.with(fragment).onStop();
    }

    @Override
    public void clearMemory(Context c) {
        Glide.get(c).clearMemory();
    }

    public static boolean isNetUrl(String uri) {
        if (uri.indexOf("http") != -1) {
            return true;
        } else {
            return false;
        }
    }
}

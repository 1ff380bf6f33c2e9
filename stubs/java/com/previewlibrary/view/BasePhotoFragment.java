// Stand-in for previewlibrary (com.previewlibrary), not served by any registry: one page of the
// preview. imageView is the first ImageView of the page's view (a subclass may inflate its own
// layout, best a FrameLayout around an ImageView); the picture is loaded into it through the
// loader given to ZoomMediaLoader, with a spinner until the loader reports back. An item with a
// video URL gets a play button that plays the video in a VideoView over the picture.
package com.previewlibrary.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.Locale;

public class BasePhotoFragment extends Fragment {

    public static final String KEY_ITEM = "previewlibrary.item";
    public static final String KEY_SINGLE_FLING = "previewlibrary.single_fling";

    protected ImageView imageView;
    private View loading;

    public IThumbViewInfo getBeanViewInfo() {
        return getArguments().getParcelable(KEY_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // This page shows the picture in a plain ImageView, so it cannot be pinched, double-tapped
        // or dragged. The library's page instead shows it in a zoomable view that animates from
        // the item's bounds.
        root.addView(new ImageView(inflater.getContext()), centered(ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = findImageView(view);
        IThumbViewInfo info = getBeanViewInfo();
        ViewGroup root = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (getArguments().getBoolean(KEY_SINGLE_FLING)) {
            imageView.setOnClickListener(v -> requireActivity().finish());
        }
        if (root != null) {
            loading = new ProgressBar(view.getContext());
            root.addView(loading, centered(ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        MySimpleTarget target = new MySimpleTarget() {
            @Override
            public void onResourceReady() {
                if (loading != null) loading.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (loading != null) loading.setVisibility(View.GONE);
                if (errorDrawable != null) imageView.setImageDrawable(errorDrawable);
            }
        };
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        String url = info.getUrl();
        if (url != null && url.toLowerCase(Locale.ROOT).endsWith(".gif")) {
            loader.displayGifImage(this, url, imageView, target);
        } else {
            loader.displayImage(this, url, imageView, target);
        }
        if (root != null && !TextUtils.isEmpty(info.getVideoUrl())) {
            TextView play = new TextView(view.getContext());
            play.setText("▶");
            play.setTextSize(56);
            play.setTextColor(Color.WHITE);
            play.setShadowLayer(4, 0, 0, Color.BLACK);
            play.setOnClickListener(v -> playVideo(root, play, info.getVideoUrl()));
            root.addView(play, centered(ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void playVideo(ViewGroup root, View play, String videoUrl) {
        play.setVisibility(View.GONE);
        VideoView video = new VideoView(root.getContext());
        root.addView(video, centered(ViewGroup.LayoutParams.MATCH_PARENT));
        video.setOnCompletionListener(mp -> {
            root.removeView(video);
            play.setVisibility(View.VISIBLE);
        });
        video.setVideoPath(videoUrl);
        video.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        ZoomMediaLoader.getInstance().getLoader().onStop(this);
    }

    private static FrameLayout.LayoutParams centered(int size) {
        return new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
    }

    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

// Stand-in for lcw ImagePicker (com.lcw.library.imagepicker), not served by any registry:
// the loader the picker shows its thumbnails through.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}

// Stand-in for previewlibrary (com.previewlibrary), not served by any registry: what the loader
// reports when a picture has loaded or failed.
package com.previewlibrary.loader;

import android.graphics.drawable.Drawable;

public interface MySimpleTarget {

    void onResourceReady();

    void onLoadFailed(Drawable errorDrawable);
}

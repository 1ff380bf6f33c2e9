// Stand-in for previewlibrary (com.previewlibrary), not served by any registry: one item the
// preview pages over (a picture, or a video with its picture).
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}

// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a map renderer these machines do not
// have: a plain placeholder in the map's place that names the camera's centre and zoom, the
// number of markers on it and the reported own location. It draws no tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;

public class MapView extends FrameLayout {

    private final TextView placeholder;
    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean created;
    private final Runnable load = new Runnable() {
        @Override
        public void run() {
            map.onLoaded();
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE3, 0xE8, 0xDC));
        placeholder = new TextView(context);
        placeholder.setTextColor(Color.rgb(0x37, 0x47, 0x4F));
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new AMap(this);
        showState();
    }

    public AMap getMap() {
        return map;
    }

    /** The map loads once it is both created and shown in a window (so it has its size). */
    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (isAttachedToWindow()) {
            handler.post(load);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (created) {
            handler.post(load);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        created = false;
        handler.removeCallbacks(load);
    }

    void showState() {
        CameraPosition camera = map.getCameraPosition();
        StringBuilder text = new StringBuilder("Map (placeholder: no map renderer here)\ncentre ")
                .append(camera.target).append(", zoom ").append(camera.zoom);
        text.append("\nmarkers: ").append(map.markers.size());
        if (map.myLocation != null) {
            text.append("\nmy location ").append(map.myLocation.getLatitude())
                    .append(',').append(map.myLocation.getLongitude());
        }
        placeholder.setText(text);
    }
}

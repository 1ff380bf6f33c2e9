package com.nordabex.meituan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.nordabex.meituan.R;

/**
 * Binds the map detail screen's views into the activity's fields, and clears them again on unbind.
 */
public final class MapDetailActivity_ViewBinding implements Unbinder {
    private MapDetailActivity target;

    public MapDetailActivity_ViewBinding(MapDetailActivity target) {
        // Views are looked up under the window's decor view, so the activity's content view must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public MapDetailActivity_ViewBinding(MapDetailActivity mapDetailActivity, View view) {
        this.target = mapDetailActivity;
        mapDetailActivity.mTopBar = Utils.findRequiredViewAsType(view, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        mapDetailActivity.mMapView = Utils.findRequiredViewAsType(view, R.id.map, "field 'mMapView'", MapView.class);
        mapDetailActivity.tv_location_name = Utils.findRequiredViewAsType(view, R.id.tv_location_name, "field 'tv_location_name'", TextView.class);
        mapDetailActivity.tv_location_addr = Utils.findRequiredViewAsType(view, R.id.tv_location_addr, "field 'tv_location_addr'", TextView.class);
        // The btn_nav field is filled from the img_nav id as an ImageView. A rename on either side
        // must keep this pairing.
        mapDetailActivity.btn_nav = Utils.findRequiredViewAsType(view, R.id.img_nav, "field 'btn_nav'", ImageView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        MapDetailActivity mapDetailActivity = this.target;
        // Unbinding twice throws instead of passing silently.
        if (mapDetailActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        mapDetailActivity.mTopBar = null;
        mapDetailActivity.mMapView = null;
        mapDetailActivity.tv_location_name = null;
        mapDetailActivity.tv_location_addr = null;
        mapDetailActivity.btn_nav = null;
    }
}

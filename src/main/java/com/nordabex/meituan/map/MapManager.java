package com.nordabex.meituan.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.nordabex.meituan.model.Location;
import com.nordabex.meituan.model.LocationLatLng;

/**
 * Map helpers for shared locations: the preview image in a chat bubble and navigation in the
 * AMap (高德) or Baidu map apps.
 */
public class MapManager {

    /**
     * URL of a small map image for the location bubble. The static-map image service needs a key
     * this app does not hold, so there is no image to point at: "" tells the caller to show its
     * plain placeholder instead.
     */
    public static String getStaticMap(Activity activity, Location location) {
        return "";
    }

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens driving navigation to the point in the AMap app (coordinates are AMap's GCJ-02).
     */
    public static void toGaodeNavi(Context context, LocationLatLng latLng) {
        if (latLng == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                + context.getPackageName() + "&lat=" + latLng.getLatitude() + "&lon=" + latLng.getLongitude() + "&dev=0&style=2"));
        intent.setPackage("com.autonavi.minimap");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens driving directions to the point in the Baidu map app, told the coordinates are GCJ-02.
     */
    public static void toBaidu(Context context, LocationLatLng latLng) {
        if (latLng == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination="
                + latLng.getLatitude() + "," + latLng.getLongitude() + "&coord_type=gcj02&mode=driving&src=" + context.getPackageName()));
        intent.setPackage("com.baidu.BaiduMap");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

// Stand-in for the AMap location SDK (com.amap.api.location), a location device these machines
// do not have. startLocation() reports, once, on the main looper, the place the setting
// stubs.location gives ("latitude,longitude,city,address"); with no such setting it reports
// error code 12 (no location available) and names the setting, never an invented place.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final int NO_LOCATION = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate() {
        AMapLocation location = new AMapLocation("stubs.location");
        StubsLocation place = StubsLocation.get();
        if (place == null) {
            location.errorCode = NO_LOCATION;
            location.errorInfo = "no location device here";
            location.locationDetail = "set stubs.location to \"latitude,longitude,city,address\"";
            return location;
        }
        location.setLatitude(place.latitude);
        location.setLongitude(place.longitude);
        location.setTime(System.currentTimeMillis());
        location.city = place.city;
        location.address = place.address;
        return location;
    }
}

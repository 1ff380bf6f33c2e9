// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have. Reverse geocoding answers, on the main looper, from what it is given: a point within
// the query's radius of the place the setting stubs.location names gets that setting's city and
// address (format address = city + address); any other point gets an empty address, never an
// invented place.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.StubsLocation;
import com.amap.api.services.core.AMapException;

public class GeocodeSearch {

    public static final String AMAP = "amap";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(regeocode(query));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private static RegeocodeAddress regeocode(RegeocodeQuery query) {
        StubsLocation place = StubsLocation.get();
        if (place != null && query.point != null
                && place.metersTo(query.point.getLatitude(), query.point.getLongitude()) <= query.radius) {
            return new RegeocodeAddress(place.city + place.address, "", place.city, "", "");
        }
        return new RegeocodeAddress("", "", "", "", "");
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}

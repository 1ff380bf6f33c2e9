// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a map renderer these machines do not
// have: what the map asks for its own location; activate() is called once the map has loaded
// with my-location enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}

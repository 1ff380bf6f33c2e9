// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a map renderer these machines do not
// have: a camera change; a null target or a NaN zoom keeps the camera's own.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

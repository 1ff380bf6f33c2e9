// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a map renderer these machines do not
// have: a marker icon, kept as the drawable resource it names.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a map renderer these machines do not
// have: a geographic point, latitude first.
package com.amap.api.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}

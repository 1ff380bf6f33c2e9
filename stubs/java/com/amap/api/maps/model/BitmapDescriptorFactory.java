// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a map renderer these machines do not
// have: makes marker icons.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

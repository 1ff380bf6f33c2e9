// Stand-in for the AMap location SDK (com.amap.api.location), a location device these machines
// do not have: receives location reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

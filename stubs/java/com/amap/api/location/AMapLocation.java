// Stand-in for the AMap location SDK (com.amap.api.location), a location device these machines
// do not have: one location report. Error code 0 is a fix; any other code is a failure described
// by errorInfo and locationDetail.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    int errorCode;
    String errorInfo = "";
    String locationDetail = "";
    String city = "";
    String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}

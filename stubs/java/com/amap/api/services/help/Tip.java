// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have: an input tip. Nothing here makes tips (the app never starts an Inputtips request).
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

    private String name;
    private LatLonPoint point;
    private String address;
    private String district;

    public String getName() {
        return name;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }
}

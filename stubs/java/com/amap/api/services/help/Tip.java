// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have: an input tip, made by Inputtips.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

    private String name;
    private LatLonPoint point;
    private String address;
    private String district;

    Tip(String name, LatLonPoint point, String address, String district) {
        this.name = name;
        this.point = point;
        this.address = address;
        this.district = district;
    }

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

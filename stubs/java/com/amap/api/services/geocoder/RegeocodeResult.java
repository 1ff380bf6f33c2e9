// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have: the answer to a reverse geocoding request.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}

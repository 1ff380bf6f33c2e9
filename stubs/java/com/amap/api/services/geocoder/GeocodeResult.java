// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have: a forward geocoding result (the app asks for none, it only names the type).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

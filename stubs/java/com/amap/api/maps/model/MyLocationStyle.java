// Stand-in for the AMap 3D map SDK (com.amap.api.maps), a map renderer these machines do not
// have: the style of the my-location dot, which the placeholder map does not draw.
package com.amap.api.maps.model;

public class MyLocationStyle {
}

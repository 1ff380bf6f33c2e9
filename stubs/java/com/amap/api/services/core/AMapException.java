// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have: its result codes (the app also checks the success code as the literal 1000).
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
}

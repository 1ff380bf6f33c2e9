// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have. A POI search answers, on the main looper, from what it is given: the one place it
// knows is the one the setting stubs.location names; it is found when it lies within the search
// bound (when one is set) and its city or address contains the keyword (an empty keyword matches).
// Otherwise the list is empty, never an invented place.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.StubsLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(query, search());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        StubsLocation place = StubsLocation.get();
        if (place == null) {
            return pois;
        }
        if (bound != null && place.metersTo(bound.center.getLatitude(), bound.center.getLongitude()) > bound.radius) {
            return pois;
        }
        String keyword = query.query == null ? "" : query.query;
        if (!(place.city + place.address).contains(keyword)) {
            return pois;
        }
        PoiItem item = new PoiItem("stubs.location", new LatLonPoint(place.latitude, place.longitude),
                place.address.isEmpty() ? place.city : place.address, place.address);
        item.setCityName(place.city);
        pois.add(item);
        return pois;
    }

    public static class Query {

        final String query;
        final String category;
        final String city;
        private boolean cityLimit;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {

        final LatLonPoint center;
        final int radius;
        final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
            this.isDistanceSort = isDistanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}

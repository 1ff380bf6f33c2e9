// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have: input tips. A request answers, on the main looper, from what it is given: the one
// place it knows is the one the setting stubs.location names, offered as a tip when its city or
// address contains the keyword. Otherwise the list is empty, never an invented place.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.StubsLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        StubsLocation place = StubsLocation.get();
        String keyword = query.keyword == null ? "" : query.keyword;
        if (place != null && (place.city + place.address).contains(keyword)) {
            tips.add(new Tip(place.address.isEmpty() ? place.city : place.address,
                    new LatLonPoint(place.latitude, place.longitude), place.address, place.city));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}

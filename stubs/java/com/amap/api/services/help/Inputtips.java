// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have: input tips. The app only declares a listener and never starts a request, so only the
// listener type is here.
package com.amap.api.services.help;

import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}

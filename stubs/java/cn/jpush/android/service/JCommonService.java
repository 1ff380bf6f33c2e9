// Stand-in for the JPush Android client (cn.jpush.android), a push service these machines do not
// have: the service the app's push service extends. It binds to nothing and delivers nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

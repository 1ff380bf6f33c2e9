// Stand-in for the JPush Android client (cn.jpush.android), a push service these machines do not
// have: it records whether push was started and resumed and the alias the app sets, and delivers
// nothing.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean started;
    private static boolean resumed;
    private static String alias;

    public static void init(Context context) {
        started = true;
        Log.i(TAG, "push started (stand-in: no push service here, nothing is delivered)");
    }

    public static void resumePush(Context context) {
        resumed = true;
        Log.i(TAG, "push resumed");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        Log.i(TAG, "alias " + alias + " (sequence " + sequence + ")");
    }
}

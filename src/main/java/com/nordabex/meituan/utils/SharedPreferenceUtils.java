/*
 * Reads and writes string values in one private preferences file, keyed by the public constants
 * below. Every value, numbers included, is stored as a string.
 */
package com.nordabex.meituan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.StringUtils;

public class SharedPreferenceUtils {

    private static final String FILE_NAME = "yibaimeituan";

    public static String MOBILE = "mobile";
    public static String USER = "user";
    public static String USER_ID = "userid";
    public static String LOCATION = "location";
    public static String MY_GROUP_ID = "my_group_id";


    public static String WX_APP_ID = "wx_appid";
    public static String CHAT_FONT_SIZE = "chat_font_size";
    public static String BADGE_COUNT = "badge_count";

    public static String ACCESS_TOKEN = "accessToken";

    public static String CLIENT_ID = "client_id";


    public static void setParam(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously and blocks until it is done, so a later getParam sees the
        // value.
        edit.commit();
    }

    public static String getParam(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // A missing key and an empty value both come back as "", so callers cannot tell them
        // apart, and null is never returned.
        if (StringUtils.isEmpty(sp.getString(key, null))) {
            return "";
        } else {
            return sp.getString(key, null);
        }
    }
}

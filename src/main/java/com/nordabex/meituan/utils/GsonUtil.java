/*
 * Wraps one shared Gson instance, which Gson allows across threads, to turn objects into JSON and
 * back.
 */
package com.nordabex.meituan.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String gsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T gsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }
}

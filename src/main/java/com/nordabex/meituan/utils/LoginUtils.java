/*
 * Finishes a login. It stores the access token, the user id, the user as serialized by
 * FastjsonHelper and a default chat font size of "15", then runs the app's initLogConfig, opens
 * MainActivity and finishes the calling activity.
 */
package com.nordabex.meituan.utils;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.nordabex.meituan.App;
import com.nordabex.meituan.activity.MainActivity;
import com.nordabex.meituan.model.UserInfo;

public class LoginUtils {

    public static void loginSuccess(Activity activity, String accessToken, UserInfo user) {

        // setParam commits each value synchronously, so all four values are written before
        // MainActivity is started below.
        SharedPreferenceUtils.setParam(activity, SharedPreferenceUtils.ACCESS_TOKEN, accessToken);
        SharedPreferenceUtils.setParam(activity, SharedPreferenceUtils.USER_ID, "" + user.getId());
        SharedPreferenceUtils.setParam(activity, SharedPreferenceUtils.USER, FastjsonHelper.serialize(user));
        SharedPreferenceUtils.setParam(activity, SharedPreferenceUtils.CHAT_FONT_SIZE, "15");

        App.Companion.getApp().initLogConfig();
        ActivityUtils.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}

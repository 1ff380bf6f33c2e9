/*
 * Sets up the WeChat API and logs in with a WeChat code through the app's server. initWxApi
 * fetches the app id, registers it through regWxApi and saves it; regWxApi stores the API object
 * on App, where ShareUtils reads it. WxLogin exchanges an auth code for a token and a member
 * record and passes them to LoginUtils.loginSuccess.
 */
package com.nordabex.meituan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nordabex.meituan.App;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.http.HttpCallback;
import com.nordabex.meituan.http.ZWAsyncHttpClient;
import com.nordabex.meituan.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class WxUtils {

    public static void initWxApi(Context context, View loginTxt) {
        ZWAsyncHttpClient.post(context, comm.API_GET_WX_APPID, null, new HttpCallback() {
            @Override
            public void OnSuccess(int statusCode, String content) {
                // The response body is used directly as the app id. An empty body, like a failure,
                // leaves the API unregistered and the login view as it was.
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                regWxApi(context, content);
                SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.WX_APP_ID, content);
                loginTxt.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnFailure(int statusCode, String error_msg) {

            }
        });
    }

    public static void regWxApi(Context context, String appid) {
        // The true flag asks the SDK to check the app signature.
        App.Companion.getApp().wxapi = WXAPIFactory.createWXAPI(context, appid, true);
        App.Companion.getApp().wxapi.registerApp(appid);
    }

    public static void WxLogin(Activity activity, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        ZWAsyncHttpClient.post(activity, comm.API_WX_LOGIN, params, new HttpCallback() {
            @Override
            public void OnSuccess(int statusCode, String content) {
                // The body is read as a JSON object with a "token" string and a serialized
                // "member" record.
                JSONObject info = JSONObject.parseObject(content);
                final String accessToken = info.getString("token");
                UserInfo userInfo = FastjsonHelper.deserialize(info.getString("member"), UserInfo.class);
                LoginUtils.loginSuccess(activity, accessToken, userInfo);
            }

            @Override
            public void OnFailure(int statusCode, String error_msg) {
                // Failures are only logged, and nothing else happens.
                LogUtils.d(error_msg);
            }
        });
    }
}

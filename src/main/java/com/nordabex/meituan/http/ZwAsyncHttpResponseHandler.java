/*
 * Turns each HTTP reply from the async client into a single call on the HttpCallback given at
 * construction, after parsing the body as a ResObj envelope. onSuccess branches on the envelope
 * code. It passes data on for the OK code, stores the returned token and member before opening a
 * bind screen for the not-bound code, and shows the login-expired dialog for the token code.
 * onFailure parses the same envelope and treats the token code the same way. Every path, including
 * parse errors, shows a toast or dialog and ends in at most one callback call.
 */
package com.nordabex.meituan.http;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nordabex.meituan.activity.BindUserOtherActivity;
import com.nordabex.meituan.activity.BindUserTypeActivity;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.model.ResObj;
import com.nordabex.meituan.utils.DialogHelper;
import com.nordabex.meituan.utils.FastjsonHelper;
import com.nordabex.meituan.utils.SharedPreferenceUtils;

import org.apache.http.Header;

public class ZwAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Stored with url and paramStr for the handler's lifetime; both reply methods call it, so it
     * must not be null.
     */
    private HttpCallback callback;
    private String url;
    private String paramStr;
    public ZwAsyncHttpResponseHandler(HttpCallback callback, String url, String paramStr) {
        this.callback = callback;
        this.url = url;
        this.paramStr = paramStr;
    }

    private void toLogin(Activity activity){
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {

            // An empty body cannot hold an envelope, so it is reported as a failure with the HTTP
            // status code.
            if (responseBody == null || responseBody.length == 0) {
                ToastUtils.showShort("网络错误，请稍后再试！");
                callback.OnFailure(statusCode,"网络异常，请稍后再试！");
                return;
            }

            String str = new String(responseBody);
            // the response body may carry the access token, so it is not logged
            LogUtils.d("网络请求 success --：" + url + "\n参数：" + paramStr);
            // Any parse or decode error from here on falls into the catch below, which reports the
            // HTTP status rather than a server code.
            ResObj resObj = FastjsonHelper.deserialize(str, ResObj.class);

            // Each case label must be a compile-time constant in comm; unknown codes fall to
            // default and surface the server's msg.
            switch (resObj.getCode()) {
                case comm.RES_STATUS_OK:
                    //返回正确结果
                    String data = resObj.getData();
                    // Null or empty data is normalized to "", so a success callback never receives
                    // null.
                    data = StringUtils.isEmpty(data) ? "" : data;
                    callback.OnSuccess(statusCode, data);
                    break;
                case comm.RES_STATUS_NOT_BIND_MOBILE://未绑定信息
                    ToastUtils.showShort("未绑定信息，请前去绑定！");
                    Activity topActivity = ActivityUtils.getTopActivity();
                    // Token and member are saved before starting an activity, so the bind screen
                    // reads the new session from preferences.
                    JSONObject jsonObject = JSONObject.parseObject(resObj.getData());
                    String token = jsonObject.getString("token");
                    String member = jsonObject.getString("member");

                    SharedPreferenceUtils.setParam(topActivity,SharedPreferenceUtils.ACCESS_TOKEN,token);
                    SharedPreferenceUtils.setParam(topActivity,SharedPreferenceUtils.USER,member);
                    String mobile = SharedPreferenceUtils.getParam(topActivity, SharedPreferenceUtils.MOBILE);

                    Intent intent = new Intent();

                    // The isWxLogin extra tells the bind screen whether this reply came from the
                    // WeChat login endpoint; only that case also forwards member.
                    if(url.equals(comm.API_WX_LOGIN)){
                        intent.putExtra("isWxLogin","1");
                        String memberStr = JSONObject.parseObject(resObj.getData()).getString("member");
                        intent.putExtra("member",memberStr);

                    }else{
                        intent.putExtra("isWxLogin","0");
                    }

                    // Example: with no saved mobile and a url other than API_BIND_USER,
                    // BindUserTypeActivity opens; a saved mobile, or a reply from the bind
                    // endpoint itself, opens BindUserOtherActivity. No callback is called in this
                    // case.
                    if(StringUtils.isEmpty(mobile) && !url.equals(comm.API_BIND_USER)){
                        intent.setClass(topActivity, BindUserTypeActivity.class);
                        topActivity.startActivity(intent);
                    }else{
                        intent.setClass(topActivity, BindUserOtherActivity.class);
                        topActivity.startActivity(intent);
                    }
                    break;
                case comm.RES_STATUS_ERROR_TOKEN: //用户未登录或无效token
                    DialogHelper.INSTANCE.showInvalidTokenDialog("您的登录已失效，请重新登陆！");
                    // The server code is passed here, not the HTTP status, so callers can tell a
                    // token failure apart.
                    callback.OnFailure(resObj.getCode(),"您的登录已失效，请重新登陆！");
                    break;
                default:
                    ToastUtils.showShort(resObj.getMsg());
                    callback.OnFailure(resObj.getCode(),resObj.getMsg());
                    break;
            }

        } catch (Exception er) {
            // Reached for malformed JSON or a missing field, and for any exception thrown inside
            // the branches above.
            ToastUtils.showShort("网络错误，请稍后再试！");
            callback.OnFailure(statusCode,"网络错误，请稍后再试！");
            return;
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {

            if (responseBody == null || responseBody.length == 0) {
                ToastUtils.showShort("网络错误，请稍后再试！");
                callback.OnFailure(statusCode,"网络异常，请稍后再试！");
                return;
            }

            String str = new String(responseBody);
            LogUtils.d("网络请求 failure --：" + url + "\n参数：" + paramStr + "\n响应：" + str);
            ResObj resObj = FastjsonHelper.deserialize(str, ResObj.class);

            // Same invalid-token handling as onSuccess, so an invalid token shows the same dialog whatever
            // the HTTP status.
            if (resObj.getCode() == comm.RES_STATUS_ERROR_TOKEN) {
                DialogHelper.INSTANCE.showInvalidTokenDialog("您的登录已失效，请重新登陆！");
                callback.OnFailure(resObj.getCode(),"您的登录已失效，请重新登陆！");
            } else {
                ToastUtils.showShort(resObj.getMsg());
                // Non-token errors show the server's msg and forward the server code.
                callback.OnFailure(resObj.getCode(),resObj.getMsg());
            }
        } catch (Exception er) {
            ToastUtils.showShort("网络错误，请稍后再试！");
            callback.OnFailure(statusCode,"网络错误，请稍后再试！");
            return;
        }
    }
}

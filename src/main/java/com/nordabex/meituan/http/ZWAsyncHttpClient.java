/*
 * Sends the app's HTTP requests through one shared AsyncHttpClient that keeps cookies in a
 * persistent store. Every get, put, postOld and post call fetches the client through getInstance,
 * which sets or removes the jwt-token header from the stored access token before the request goes
 * out. get, put and postOld form-encode the map as request parameters, while post sends the map
 * serialized to JSON as the raw body. Each also hands the URL and the JSON text to a
 * ZwAsyncHttpResponseHandler that wraps the caller's HttpCallback.
 */
package com.nordabex.meituan.http;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nordabex.meituan.App;
import com.nordabex.meituan.utils.FastjsonHelper;
import com.nordabex.meituan.utils.SharedPreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求
 */
public class ZWAsyncHttpClient {
    // 服务器域名
    private static final String BASE_URL = "";

    /**
     * The client is created on the first getInstance call and kept for the process, and headers
     * set on it apply to all later requests.
     */
    private static AsyncHttpClient m_client;


    /**
     * get请求
     *
     * @param url      地址
     * @param callback 请求回调
     */
    public static void get(Context context, String url, Map<String, ?> map,
                           final HttpCallback callback) {
        // The cast only retypes the map, and setParams turns a null map into empty parameters.
        RequestParams params = setParams((Map<String, Object>) map);

        // The JSON text goes only to the response handler; the request itself carries the form
        // parameters.
        String param = FastjsonHelper.serialize(map);

        // getInstance is always given the application context, so the client is never built on an
        // Activity's context.
        getInstance(App.Companion.getApp().getApplicationContext()).get(getAbsoluteUrl(url), params,
                new ZwAsyncHttpResponseHandler(callback, url, param));
    }


    /**
     * put请求
     *
     * @param url      地址
     * @param param    参数
     * @param callback 请求回调
     */
    public static void put(final Activity context, String url,
                           Map<String, ?> param, final HttpCallback callback) {
        RequestParams params = setParams((Map<String, Object>) param);
        String m_param = FastjsonHelper.serialize(param);

        getInstance(App.Companion.getApp().getApplicationContext()).put(getAbsoluteUrl(url), params,
                new ZwAsyncHttpResponseHandler(callback, url, m_param));
    }

    /**
     * post请求(用name,value对方式请求)
     *
     * @param url      地址
     * @param param    参数
     * @param callback 请求回调
     */
    public static void postOld(String url, Map<String, ?> param,
                               final HttpCallback callback) {
        RequestParams params = setParams((Map<String, Object>) param);
        String m_param = FastjsonHelper.serialize(param);
        getInstance(App.Companion.getApp().getApplicationContext()).post(getAbsoluteUrl(url), params,
                new ZwAsyncHttpResponseHandler(callback, url, m_param));
    }

    /**
     * Unlike postOld, the same serialized string is both the JSON request body and the text handed
     * to the response handler. The caller's context goes to AsyncHttpClient along with the
     * request.
     */
    public static void post(Context context, String url, Map<String, ?> param, final HttpCallback callback) {
        String m_param = FastjsonHelper.serialize(param);
        getInstance(App.Companion.getApp().getApplicationContext()).post(context, getAbsoluteUrl(url),
                getEntity(url, m_param), "application/json",
                new ZwAsyncHttpResponseHandler(callback, url, m_param));
    }

    /**
     * For example, {"page": 1} yields one parameter page with value 1; values are passed to
     * RequestParams.put as they are.
     */
    private static RequestParams setParams(Map<String, Object> m_param) {
        Map<String, Object> paramMap = new HashMap<>();
        if (m_param == null) {
            paramMap = new HashMap<String, Object>();
        } else {
            paramMap = m_param;
        }

        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {

            params.put(entry.getKey(), entry.getValue());
        }

        params.setContentEncoding("UTF-8");
        return params;
    }

    public static AsyncHttpClient getInstance(Context context) {
        if (m_client == null) {
            // Each request runs in its own HttpContext over the shared one (which holds the
            // cookies): with the shared one alone, concurrent requests read each other's
            // connection and fail with "Connection has been shut down".
            m_client = new AsyncHttpClient() {
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                        HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
                }
            };
            // 设置 Cookie 持久化
            PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
            m_client.setCookieStore(myCookieStore);
        }

        // The token is read on every call, so a newly saved or cleared token applies to the next
        // request. An empty token removes the header, so no earlier token is sent.
        String token = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.ACCESS_TOKEN);
        if (!StringUtils.isEmpty(token)) {
            m_client.addHeader("jwt-token", token);
        } else {
            m_client.removeHeader("jwt-token");
        }
        LogUtils.d("网络请求--token--" + (StringUtils.isEmpty(token) ? token : "***"));
        m_client.addHeader("User-Agent", "---Android---");
        return m_client;
    }

    /**
     * Encodes the JSON text as UTF-8 bytes and labels the entity application/json, matching the
     * content type that post passes.
     */
    private static ByteArrayEntity getEntity(String url, String param) {
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(param.getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * All four request methods route their url through here, so callers pass paths relative to
     * BASE_URL.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

}

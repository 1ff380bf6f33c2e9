/*
 * Receives a request's status code with either its response text or a failure message.
 */
package com.nordabex.meituan.http;

public interface HttpCallback {
    void OnSuccess(int code, String response);

    void OnFailure(int code, String msg);
}

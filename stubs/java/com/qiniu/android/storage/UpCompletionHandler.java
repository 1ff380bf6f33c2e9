// Stand-in for the Qiniu upload SDK (com.qiniu.android), a cloud storage these machines do not
// reach: told, on the main looper, how an upload ended (response is null when there is no JSON
// answer).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}

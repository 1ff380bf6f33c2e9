// Stand-in for the Qiniu upload SDK (com.qiniu.android), a cloud storage these machines do not
// reach: how an upload to the replacement server went. OK is HTTP 200 with no error; a failed
// connection or read has status -1, a cancelled upload -2.
package com.qiniu.android.http;

public class ResponseInfo {

    public static final int NETWORK_ERROR = -1;
    public static final int CANCELLED = -2;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{status: " + statusCode + ", error: " + error + "}";
    }
}

// Stand-in for the Qiniu upload SDK (com.qiniu.android), a cloud storage these machines do not
// reach: told, on the main looper, the share of the file sent so far (0 to 1).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}

// Stand-in for the Qiniu upload SDK (com.qiniu.android), a cloud storage these machines do not
// reach: asked between chunks whether to give the upload up.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}

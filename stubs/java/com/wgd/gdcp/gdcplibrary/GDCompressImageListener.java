// Stand-in for GDCompress (com.wgd.gdcp.gdcplibrary), not served by any registry: the result of
// one compression, reported on the main looper.
package com.wgd.gdcp.gdcplibrary;

public interface GDCompressImageListener {

    void OnSuccess(String path);

    void OnError(int code, String errorMsg);
}

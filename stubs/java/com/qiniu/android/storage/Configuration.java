// Stand-in for the Qiniu upload SDK (com.qiniu.android), a cloud storage these machines do not
// reach: upload settings. The stand-in sends each file in one request to the replacement server
// (the server named by meituan.server, so useHttps and putThreshhold do not apply), writing it in
// chunkSize pieces, with the two timeouts in seconds.
package com.qiniu.android.storage;

public class Configuration {

    final int chunkSize;
    final int putThreshold;
    final int connectTimeout;
    final boolean useHttps;
    final int responseTimeout;

    private Configuration(Builder builder) {
        chunkSize = builder.chunkSize;
        putThreshold = builder.putThreshold;
        connectTimeout = builder.connectTimeout;
        useHttps = builder.useHttps;
        responseTimeout = builder.responseTimeout;
    }

    public static class Builder {

        private int chunkSize = 2 * 1024 * 1024;
        private int putThreshold = 4 * 1024 * 1024;
        private int connectTimeout = 10;
        private boolean useHttps;
        private int responseTimeout = 60;

        public Builder chunkSize(int size) {
            chunkSize = size;
            return this;
        }

        public Builder putThreshhold(int size) {
            putThreshold = size;
            return this;
        }

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            responseTimeout = seconds;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}

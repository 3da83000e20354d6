// Stand-in for the NetEase NOS upload SDK (not served on Maven Central): only the members this app calls.
package com.netease.cloud.nos.android.core;

/** Outcome of one upload: the HTTP code and the answer's text. */
public class CallRet {
    private final int httpCode;
    private final String response;

    public CallRet(int httpCode, String response) {
        this.httpCode = httpCode;
        this.response = response;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }
}

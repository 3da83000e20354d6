package com.privetor.retrofit.interfaces;

public interface Failure {
    /**
     * code is the http status, or -1 when no response came back.
     */
    void onFailure(int code, String msg, Throwable e);
}

// Stand-in for the iFlytek speech SDK (cloud text-to-speech, MSC; not served on Maven Central): only the members this app calls.
package com.iflytek.cloud;

public interface InitListener {
    /** 0: the engine is ready. */
    void onInit(int code);
}

// Stand-in for the Megvii FaceID MegLive SDK (a vendor AAR, not served on Maven Central): only the members this app calls.
package com.megvii.meglive_sdk.listener;

public interface DetectCallback {
    /** errorCode 1000 is a passed check; data is then the encrypted detection data. */
    void onDetectFinish(String bizToken, int errorCode, String errorMessage, String data);
}

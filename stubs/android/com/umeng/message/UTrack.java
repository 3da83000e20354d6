// Stand-in for the Umeng push SDK (a push service that can't be had here): only the members this app calls.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}

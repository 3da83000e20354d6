// Stand-in for the NetEase AVChatKit UI module (a video-call SDK that can't be had here): only the members this app calls.
package com.netease.nim.avchatkit.module;

public interface AVChatControllerCallback<T> {
    void onSuccess(T t);

    void onFailed(int code, String errorMsg);
}

// Stand-in for the NetEase AVChatKit UI module (a video-call SDK that can't be had here): only the members this app calls.
package com.netease.nim.avchatkit.module;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/** Observers of an unanswered call's time-out (incoming or outgoing). */
public class AVChatTimeoutObserver {
    private static final AVChatTimeoutObserver INSTANCE = new AVChatTimeoutObserver();
    private final List<Observer<Integer>> observers = new ArrayList<>();

    public static AVChatTimeoutObserver getInstance() {
        return INSTANCE;
    }

    public void observeTimeoutNotification(Observer<Integer> observer, boolean register, boolean isIncoming) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }
}

// Stand-in for the NetEase AVChatKit UI module (a video-call SDK that can't be had here): only the members this app calls.
package com.netease.nim.avchatkit.receiver;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/** Observers told to hang up when a phone call comes in during a video call. */
public class PhoneCallStateObserver {
    private static final PhoneCallStateObserver INSTANCE = new PhoneCallStateObserver();
    private final List<Observer<Integer>> observers = new ArrayList<>();

    public static PhoneCallStateObserver getInstance() {
        return INSTANCE;
    }

    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }
}

// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

public interface AuthServiceObserver {
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);

    /** Keeps the observers; AuthService.Local tells them of its login state. */
    class Local implements AuthServiceObserver {
        private final List<Observer<StatusCode>> observers = new ArrayList<>();

        @Override
        public synchronized void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observers.remove(observer);
            if (register && observer != null) observers.add(observer);
        }

        public void notify(StatusCode code) {
            List<Observer<StatusCode>> copy;
            synchronized (this) {
                copy = new ArrayList<>(observers);
            }
            for (Observer<StatusCode> o : copy) o.onEvent(code);
        }
    }
}

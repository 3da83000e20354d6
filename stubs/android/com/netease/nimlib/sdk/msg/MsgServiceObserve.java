// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** Keeps the observers of received messages; messages reach them through receive (on the main thread). */
    class Local implements MsgServiceObserve {
        private final List<Observer<List<IMMessage>>> observers = new ArrayList<>();

        @Override
        public synchronized void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observers.remove(observer);
            if (register && observer != null) observers.add(observer);
        }

        public void receive(List<IMMessage> messages) {
            List<Observer<List<IMMessage>>> copy;
            synchronized (this) {
                copy = new ArrayList<>(observers);
            }
            for (Observer<List<IMMessage>> o : copy) o.onEvent(messages);
        }
    }
}

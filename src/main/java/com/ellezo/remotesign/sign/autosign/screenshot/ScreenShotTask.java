package com.ellezo.remotesign.sign.autosign.screenshot;

import java.util.TimerTask;

/**
 * Tells the listener when the time for the screenshot has come.
 */
public class ScreenShotTask extends TimerTask {

    public interface onTimeEndLisenter {
        void onStartScreenShot();
    }

    private onTimeEndLisenter lisenter;

    public ScreenShotTask(onTimeEndLisenter lisenter) {
        this.lisenter = lisenter;
    }

    @Override
    public void run() {
        if (lisenter != null) {
            lisenter.onStartScreenShot();
        }
    }
}

/*
 * Schedules one run of the subclass's run() on the main thread, through a Handler bound to the
 * main looper. start posts the shared Runnable, and stop removes it if it has not fired yet.
 */
package com.ly.baselibrary.actor.async;

import android.os.Handler;
import android.os.Looper;

public abstract class DelayTask {

    private Handler handler;
    private Runnable runnable;
    private long delay;

    protected abstract void run();

    public DelayTask() {
        handler = new Handler(Looper.getMainLooper());
        setDelay(0);
        runnable = new Runnable() {
            @Override
            public void run() {
                DelayTask.this.run();
            }
        };
    }

    public DelayTask(long delay) {
        handler = new Handler(Looper.getMainLooper());
        setDelay(delay);
        runnable = new Runnable() {
            @Override
            public void run() {
                DelayTask.this.run();
            }
        };
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void start() {
        // A delay of zero uses post, otherwise postDelayed. Calling start twice queues the same
        // Runnable twice, and stop removes both.
        if (delay == 0) {
            handler.post(runnable);
            return;
        }
        handler.postDelayed(runnable, delay);
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }
}

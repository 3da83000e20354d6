package com.ly.baselibrary.actor.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs logic() on the main thread: first after delay, then every interval, repeatCount times in
 * all. stop() cancels the runs still to come.
 */
public abstract class AsyncTimer {

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;
    private long delay;
    private long interval;
    private long repeatCount;
    private long count;

    protected abstract void logic();

    public AsyncTimer(long delay, long interval, long repeatCount) {
        this.delay = delay;
        this.interval = interval;
        this.repeatCount = repeatCount;
        runnable = new Runnable() {
            @Override
            public void run() {
                count++;
                // The next run is queued before logic(), so logic() may call stop() to end the timer.
                if (count < AsyncTimer.this.repeatCount) {
                    handler.postDelayed(this, AsyncTimer.this.interval);
                }
                logic();
            }
        };
    }

    /**
     * Starts counting again from zero; a timer already running is restarted.
     */
    public void start() {
        stop();
        count = 0;
        if (repeatCount > 0) {
            handler.postDelayed(runnable, delay);
        }
    }

    public void stop() {
        handler.removeCallbacks(runnable);
    }
}

/*
 * Runs the subclass's run on the main thread after an optional delay. start posts one reusable
 * Runnable to a main-looper Handler, and stop removes any pending post of that same Runnable.
 */
package com.ralrevel.common_eval_sdk.util;

import android.os.Handler;
import android.os.Looper;

public abstract class DelayTask {
    /**
     * Bound to the main looper, so run executes on the UI thread whichever thread calls start.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;
    private long delay;

    public DelayTask() {
        setDelay(0);
    	runnable = new Runnable(){
    		@Override
    		public void run() {
    			DelayTask.this.run();
    		}
    	};
    }

    public DelayTask(long millisecond) {
        setDelay(millisecond);
        runnable = new Runnable(){
            @Override
            public void run() {
                DelayTask.this.run();
            }
        };
    }

    public void setDelay(long millisecond) {
        delay = millisecond;
    }

    public void start() {
        if (delay == 0) {
            // A zero delay still posts to the queue, so run happens later on the main thread, not
            // inside start.
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    public void stop() {
    	// Removes only posts still waiting; a run already executing is not interrupted.
    	handler.removeCallbacks(runnable);
    }

    protected abstract void run();
}

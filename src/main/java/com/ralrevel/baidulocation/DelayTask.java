/*
 * Runs a subclass's run() on the main thread's looper, either at once or after a delay in
 * milliseconds. Both constructors wrap run() in one Runnable that is kept for the object's whole
 * life, so stop() removes exactly what start() posted.
 */
package com.ralrevel.baidulocation;

import android.os.Handler;
import android.os.Looper;

/**
 * 延迟任务
 *
 */
abstract class DelayTask {

    /**
     * handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * runnable
     */
    private Runnable runnable;
    /**
     * 延迟时间
     */
    private long delay;

    /**
     * 构造函数
     */
    public DelayTask() {
        setDelay(0);
        runnable = new Runnable() {
            @Override
            public void run() {
                DelayTask.this.run();
            }
        };
    }

    /**
     * 构造函数
     *
     * @param delay 延迟时间
     */
    public DelayTask(long delay) {
        setDelay(delay);
        runnable = new Runnable() {
            @Override
            public void run() {
                DelayTask.this.run();
            }
        };
    }

    /**
     * 设置时间
     *
     * @param delay 延迟时间
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * 开始任务
     */
    public void start() {
        // A zero delay still posts to the queue rather than calling run() inline, so run() happens
        // later on the main thread.
        if (delay == 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    /**
     * 停止任务
     */
    public void stop() {
        handler.removeCallbacks(runnable);
    }

    /**
     * 任务运行
     */
    protected abstract void run();

}

/*
 * Static shortcuts that build a DelayTask or AsyncTimer whose body calls the given CallBack. Each
 * one starts the task immediately and returns it so the caller can stop it later. Because
 * DelayTask posts to the main looper, delayed callbacks run on the main thread.
 */
package com.ly.baselibrary.actor.async;

import com.ly.baselibrary.entity.CallBack;

public class Async {
    /**
     * 延迟执行
     */
    public static DelayTask delay(long delayMillis, CallBack callBack) {
        DelayTask task = new DelayTask(delayMillis) {
            @Override
            protected void run() {
                callBack.run();
            }
        };
        task.start();
        return task;
    }

    /**
     * With no delay, the callback is posted to the main thread and runs on its next turn.
     */
    public static DelayTask delay(CallBack callBack) {
        DelayTask task = new DelayTask() {
            @Override
            protected void run() {
                callBack.run();
            }
        };
        task.start();
        return task;
    }

    /**
     * 重复定时任务
     */
    public static AsyncTimer timer(long interval, CallBack callBack) {
        return timer(0, interval, callBack);
    }

    public static AsyncTimer timer(long delayTime, long interval, CallBack callBack) {
        // Passes Long.MAX_VALUE as the repeat count for an open-ended timer.
        return timer(delayTime, interval, Long.MAX_VALUE, callBack);
    }

    public static AsyncTimer timer(long delayTime, long interval, long repeatCount, CallBack callBack) {
        AsyncTimer timer = new AsyncTimer(delayTime, interval, repeatCount) {
            @Override
            protected void logic() {
                callBack.run();
            }
        };
        timer.start();
        return timer;
    }
}

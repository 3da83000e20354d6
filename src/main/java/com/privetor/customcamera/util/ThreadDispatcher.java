package com.privetor.customcamera.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work (photo saving and compressing) off the main thread, one job at a time.
 */
public class ThreadDispatcher {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void post(Runnable runnable) {
        executor.execute(runnable);
    }
}

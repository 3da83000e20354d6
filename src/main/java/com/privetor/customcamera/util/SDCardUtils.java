package com.privetor.customcamera.util;

import android.os.StatFs;

public class SDCardUtils {
    /**
     * The bytes free on the storage that holds the path.
     */
    public static long getFreeBytes(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes();
    }
}

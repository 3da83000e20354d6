package com.ellezo.remotesign.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * A new file path for a recorded video in the app's video folder, named name or, when empty,
     * by the current time.
     */
    public static String getVideoFilePath(Context context, String name) {
        File dir = context.getExternalFilesDir("video");
        if (dir == null) dir = new File(context.getFilesDir(), "video");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, (name == null || name.isEmpty() ? String.valueOf(System.currentTimeMillis()) : name) + ".mp4")
                .getAbsolutePath();
    }
}

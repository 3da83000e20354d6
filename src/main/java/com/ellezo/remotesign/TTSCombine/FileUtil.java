package com.ellezo.remotesign.TTSCombine;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * A writable folder of the app: its external files folder, or its internal one.
     */
    public static String getSDPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

/*
 * Builds photo file paths. A missing directory falls back to a photos folder, preferring
 * app-specific external storage and using internal files storage when that is unavailable. A
 * missing name becomes PHOTO_ plus a UUID with a .jpg extension. No file is created here.
 */
package com.privetor.customcamera.help;

import android.content.Context;

import com.privetor.customcamera.util.Util;

import java.io.File;

/**
 * 照片存储帮助类
 */

class PhotoStorageHelp {

    public static File getPhotoFolder(Context context){
        File path;
        path = context.getExternalFilesDir("photos");

        if(path==null){
            path = new File(context.getFilesDir(),"photos");
        }
        return path;
    }
    public static String getPhotoPath(Context context){
        return getPhotoPath(context,getPhotoFolder(context).getAbsolutePath(),null);
    }
    public static String getPhotoPath(Context context,String path,String name){
        if(Util.isEmpty(name)){
            name = "PHOTO_" + Util.getUUId() + ".jpg";
        }
        if(Util.isEmpty(path)){
            path = getPhotoFolder(context).getAbsolutePath();
        }
        File file = new File(path,name);
        return file.getAbsolutePath();
    }

}

/*
 * Saves a captured photo into a slot's save directory and reports the result through a Callback on
 * the main thread. Each save registers its callback in a shared map under a freshly generated
 * target path and posts the write and Luban compression to ThreadDispatcher. It then removes the
 * callback under the same lock and posts success or error through a main-looper Handler. One
 * overload starts from raw camera bytes, the other from an existing file path.
 */
package com.privetor.customcamera.help;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;

import com.app.hubert.library.ScreenUtils;
import com.privetor.customcamera.CarPhotoInfo;
import com.privetor.customcamera.util.FileUtil;
import com.privetor.customcamera.util.SDCardUtils;
import com.privetor.customcamera.util.ThreadDispatcher;
import com.privetor.customcamera.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.WeakHashMap;

import top.zibin.luban.Luban;

/**
 * 拍照帮助类
 */

public class MediaHelp {

    static final String TAG = "PhotoHelp";

    /**
     * 100 MiB; free space at or below this in the save directory triggers a low-storage toast.
     */
    private static final long LIMIT_SIZE = 100 * 1024 * 1024;

    /**
     * Pending callbacks keyed by target path, with keys held weakly. Every access is synchronized
     * on MediaHelp.class because puts happen on the caller's thread and removals inside the posted
     * task.
     */
    private static WeakHashMap<String, Callback> callbackMap = new WeakHashMap<>();

    private static Handler handler;

    /**
     * Created lazily on the main looper, so every success or error callback runs on the main
     * thread whichever thread finished the save.
     */
    private static Handler getHandler(){
        if(handler==null){
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void success(final Callback callback, final String path) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.success(path);
            }
        });
    }

    private static void error(final Callback callback) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.error();
            }
        });
    }

    public static void savePhotoToOrder(final Context context, final byte[] data, CarPhotoInfo info, final Callback callback) {
        final File tmpPhoto = new File(PhotoStorageHelp.getPhotoPath(context));

        final String saveDir = info.getSave_dir();
        // With a null name getPhotoPath appends a new UUID file name, so each call gets its own
        // key even for the same directory. In this overload the path serves only as that key,
        // since the saved file comes from Luban.
        final String targetPath = PhotoStorageHelp.getPhotoPath(context, saveDir,null);
        synchronized (MediaHelp.class){
            if (callback != null) {
                callbackMap.put(targetPath, callback);
            }
        }
        // Only warns with a toast; the save below runs whatever the result.
        checkSaveEnable(context, saveDir);

        // The posted task uses only the application context, not the caller's.
        final Context applicationContext = context.getApplicationContext();

        ThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                boolean res = savePhoto(data, tmpPhoto);

                File file = new File(saveDir);
                Log.i(TAG,"压缩前: "+Formatter.formatFileSize(applicationContext,tmpPhoto.length()));
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Either compression succeeds and the temporary file is deleted, or it fails and,
                // if the bytes were written, the temporary file itself is reported. Success or
                // error is chosen from res, the raw write result.
                File resultFile = null;
                try {
                    resultFile = Luban.with(applicationContext)
                            .setTargetDir(saveDir)
                            .setFocusAlpha(false)
                            .ignoreBy(1024)
                            .get(tmpPhoto.getAbsolutePath());

                    Log.i(TAG,"压缩后: "+Formatter.formatFileSize(applicationContext,resultFile.length()));

                    tmpPhoto.delete();
                } catch (IOException e) {
                    // 压缩失败时回退到未压缩的临时文件
                    if(res){
                        resultFile = tmpPhoto;
                    }
                    e.printStackTrace();
                }

                synchronized (MediaHelp.class){
                    Callback callback = callbackMap.remove(targetPath);
                    if (callback != null) {
                        if (!res) {
                            error(callback);
                        }else {
                            success(callback, resultFile.getAbsolutePath());
                        }
                    }
                }

            }
        });
    }


    private static boolean checkSaveEnable(Context context, String path) {
        boolean enable = SDCardUtils.getFreeBytes(path) > LIMIT_SIZE;
        if (!enable) {
            ToastUtil.show(context, "应用存储空间不足，照片将无法保存");
        }
        return enable;
    }

    public static void savePhotoToOrder(final Context context, final String tmp, CarPhotoInfo info, final Callback callback) {
        final String saveDir = info.getSave_dir();

        final String targetPath = PhotoStorageHelp.getPhotoPath(context, saveDir,null);

        synchronized (MediaHelp.class){
            if (callback != null) {
                callbackMap.put(targetPath, callback);
            }
        }
        checkSaveEnable(context, saveDir);
        final Context applicationContext = context.getApplicationContext();

        ThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                // Starts as the target path so that, when compression fails but the copy succeeds,
                // the copied file is what success reports.
                File resultFile = new File(targetPath);
                boolean res ;

                File file = new File(saveDir);
                Log.i(TAG,"压缩前: "+Formatter.formatFileSize(applicationContext,new File(tmp).length()));
                if (!file.exists()) {
                    file.mkdirs();
                }
                try {
                    resultFile = Luban.with(applicationContext).ignoreBy(1024)
                            .setFocusAlpha(false)
                            .setTargetDir(saveDir)
                            .get(tmp);
                    Log.i(TAG,"压缩后: "+Formatter.formatFileSize(applicationContext,resultFile.length()));
                    res = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // 压缩失败时直接复制原文件到目标路径
                    res = FileUtil.copyFile(tmp, targetPath) == 0;
                }

                synchronized (MediaHelp.class){
                    Callback callback = callbackMap.remove(targetPath);
                    if (callback != null) {
                        if (!res) {
                            error(callback);
                        }else {
                            success(callback, resultFile.getAbsolutePath());
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces any file at the path and writes all bytes, returning false if creating or writing
     * fails; the stream is closed in finally either way.
     */
    private static boolean savePhoto(byte[] bytes, File tmpPhoto) {
        if (tmpPhoto.exists()) {
            tmpPhoto.delete();
        }
        try {
            tmpPhoto.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpPhoto);
            fos.write(bytes);
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * 按照片尺寸与屏幕尺寸计算采样率
     */
    public static BitmapFactory.Options getPhotoOptions(Camera camera, Context context) {
        Camera.Size size = camera.getParameters().getPictureSize();
        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        // Worked example: a 4000×3000 picture (12,000,000 px) on a 1080×1920 screen (2,073,600 px)
        // gives an integer ratio of 5, whose square root truncates to 2, so the bitmap decodes at
        // half width and height. A picture no larger than the screen gives 0, which BitmapFactory
        // treats as 1.
        int scaleSize = (int) Math.sqrt((size.width * size.height) / (width * height));

        Log.d(TAG, "getPhotoOptions-inSampleSize:" + scaleSize + "--width:" + width
                + "--height:" + height + "--size--width:" + size.width
                + "--height:" + size.height);
        BitmapFactory.Options optionsPic = new BitmapFactory.Options();

        optionsPic.inSampleSize = scaleSize;
        return optionsPic;
    }

    /**
     * Receives the saved file's absolute path on success, or error when the save failed; both are
     * called on the main thread.
     */
    public interface Callback {
        void success(String file);

        void error();
    }

}

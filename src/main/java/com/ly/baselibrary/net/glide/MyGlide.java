/*
 * Loads images into ImageView instances through Glide with this library's placeholder and error
 * drawables, copies a downloaded image into a file, and shows a frame from a video. init must run
 * before any other method, because every method reads the static requestManager or context it
 * stores. Both come from the single context passed in, so all loads share its lifecycle. Frames of
 * network videos are read on a separate thread with MediaMetadataRetriever, while other sources go
 * through Glide.
 */
package com.ly.baselibrary.net.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.ly.baselibrary.R;
import com.ly.baselibrary.entity.CallBack;
import com.ly.baselibrary.entity.FileCallback;
import com.ly.baselibrary.util.FileUtil;
import com.ly.baselibrary.util.LogUtil;

import java.io.File;
import java.util.HashMap;

public class MyGlide {
    public static final String ASSETS = "file:///android_asset/";
    private static RequestManager requestManager;
    private static Context context;

    public static void init(Context context) {
        MyGlide.context = context;
        requestManager = Glide.with(context);
    }

    /**
     * Blocks the calling thread until Glide has fetched the file at its original size into its own
     * cache, then passes that file to FileUtil.copyFile, which reports through callback. Every
     * call copies to the same name, glide_temp.jpg under FileUtil.basePath, so each download
     * replaces the previous one. Any failure is logged and sent to callback.error, with the
     * exception message or, when that is null, a fixed failure text.
     */
    public static void down(String url,final FileCallback callback) {
        try {
            File file= requestManager.load(url).downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();
            FileUtil.copyFile(file.getAbsolutePath(),FileUtil.basePath+"glide_temp.jpg",callback);
        } catch (Exception e) {
            LogUtil.e(e);
            callback.error(e.getMessage() == null ? "文件下载失败" : e.getMessage());
        }
    }

    /*****************************************************************************************/
    public static void display(ImageView imageView, String url, int defaultImage) {
        requestManager.load(url)
                .placeholder(defaultImage).error(defaultImage).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Loads a Bitmap into a plain target rather than into the view, so callBack.run() fires once
     * the bitmap is ready and before it is set on imageView.
     */
    public static void display(ImageView imageView, String urlImage, final CallBack callBack){
        Glide.with(context)
                .asBitmap()
                .load(urlImage)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        callBack.run();
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    /**
     * 每次以当前时间作为签名，强制重新加载
     */
    public static void displaySignVideo(ImageView imageView, String url) {
        requestManager.load(url)
                .signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.default_img_load).error(R.mipmap.default_img_error)
                .into(imageView);
    }

    /**
     * Uses Glide's default disk cache strategy, unlike the placeholder overload above, which
     * caches ALL.
     */
    public static void display(ImageView imageView, String url) {
        requestManager.load(url)
                .placeholder(R.mipmap.default_img_load).error(R.mipmap.default_img_error)
                .into(imageView);
    }
    public static void display(ImageView imageView,int resource) {
        requestManager.load(resource).into(imageView);
    }

    public static void displayFile(ImageView imageView, String url) {
        // dontAnimate drops the transition, so the image replaces what was shown at once; no
        // placeholder or error drawable is set.
        requestManager.load(url).dontAnimate().into(imageView);
    }

    public static void displayAlpha(ImageView imageView, String url) {
        // The same R.drawable.alpha serves as both the placeholder and the error image.
        display(imageView,url,R.drawable.alpha);
    }

    /**
     * 获取视频截图
     */
    public static void displayVideoImage(final ImageView imageView, final String url) {
        // The test ignores case and only checks the prefix, so both http and https URLs take the
        // thread path. That path draws no placeholder, and on failure the error is only logged and
        // the view keeps whatever it showed.
        if (url.toLowerCase().startsWith("http")){
            new Thread(){
                @Override
                public void run() {
                    // setDataSource with an empty header map opens the remote source, and
                    // getFrameAtTime with no argument returns a representative frame chosen by the
                    // retriever.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        media.setDataSource(url,new HashMap<String,String>());
                        final Bitmap bitmap = media.getFrameAtTime();

                        // The bitmap is posted to the view so it is set on the UI thread rather
                        // than on the worker thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }catch (Exception e){
                        LogUtil.e(e);
                    }finally {
                        try {
                            // Released in finally so the retriever is freed on success and failure
                            // alike; an error while releasing is only logged.
                            media.release();
                        }catch (Exception e){
                            LogUtil.e(e);
                        }
                    }
                }
            }.start();
        }else {
            // Local paths are decoded by Glide with centre cropping and automatic disk caching.
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.default_img_load).error(R.mipmap.default_img_error)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .into(imageView);
        }
    }

    public static void displayLocalVideoImage(ImageView imageView, String url) {
        // Shows a solid colour while loading and sets no error drawable.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.color.bgColor)
                .into(imageView);
    }
}

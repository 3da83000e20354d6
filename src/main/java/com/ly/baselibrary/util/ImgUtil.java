/*
 * Shrinks and straightens photos into JPEG copies in a temp folder under FileUtil.basePath;
 * clearTemp deletes those copies. compressSize first decodes at a power-of-two sample size. It
 * then scales the bitmap and rotates it by the EXIF orientation that getDegree reads, and writes
 * the JPEG. Any failure returns the source file instead of a copy.
 */
package com.ly.baselibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具
 */
public class ImgUtil {
    /**
     * Longest side of a compressed image, in pixels.
     */
    private static final int MAX_SIDE = 1600;
    /**
     * JPEG quality, from 0 to 100, used when writing the compressed copy.
     */
    private static final int QUALITY = 80;

    private static File getTempDir() {
        return new File(FileUtil.basePath + "imgTemp/");
    }

    /**
     * 压缩图片：按 EXIF 方向摆正，最长边不超过 1600 像素，存为 JPEG 临时文件（clearTemp 删除）。
     * 不能解码或写入时返回原文件
     */
    public static File compressSize(String path) {
        File source = new File(path);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode reads the size without allocating pixels; an unreadable file
            // leaves width or height at zero or below.
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return source;
            int sample = 1;
            // Doubles the sample while the halved side still reaches MAX_SIDE, so a large source
            // decodes at 1600 px or more: for a 4000 px side, 4000 / 2 = 2000 gives sample 2, and
            // 4000 / 4 = 1000 stops the loop.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return source;

            Matrix matrix = new Matrix();
            // The exact scale finishes what sampling left over: a 2000 px side gives 1600 / 2000 =
            // 0.8.
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) matrix.postScale(scale, scale);
            int degree = getDegree(path);
            if (degree != 0) matrix.postRotate(degree);
            if (!matrix.isIdentity()) {
                Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the same bitmap it was given; recycling that one would
                // destroy the result.
                if (turned != bitmap) bitmap.recycle();
                bitmap = turned;
            }

            File dir = getTempDir();
            dir.mkdirs();
            // The time prefix keeps names apart, and the regex strips the old extension: photo.png
            // becomes <millis>_photo.jpg.
            File result = new File(dir, System.currentTimeMillis() + "_" + source.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
            try (FileOutputStream out = new FileOutputStream(result)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                bitmap.recycle();
            }
            return result;
        } catch (Exception e) {
            LogUtil.e(e);
            return source;
        }
    }

    /**
     * 删除压缩产生的临时文件
     */
    public static void clearTemp() {
        // listFiles returns null when the folder does not exist yet.
        File[] files = getTempDir().listFiles();
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees; mirrored orientations, a missing tag or a read
     * error give 0.
     */
    private static int getDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}

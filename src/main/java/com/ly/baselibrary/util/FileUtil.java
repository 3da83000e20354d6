/*
 * Finds the app's storage root once, then reads extensions from paths and copies files. init must
 * run before any code that builds paths from basePath, such as ImgUtil's temp folder; until then
 * basePath is empty. getExtension reads a lower-case extension from a plain path or a url.
 * copyFile streams one file into another through copy and reports the result to an optional
 * callback.
 */
package com.ly.baselibrary.util;

import android.content.Context;

import com.ly.baselibrary.entity.FileCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {
    /**
     * App storage root ending in "/": the app's external files folder, or its internal one when
     * no external storage is mounted. Set by init.
     */
    public static String basePath = "";

    public static void init(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) dir = context.getFilesDir();
        basePath = dir.getAbsolutePath() + "/";
    }

    /**
     * 获取扩展名（小写，不含点），url 的查询串和锚点不计；没有时为 ""
     */
    public static String getExtension(String path) {
        if (path == null) return "";
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) end = query;
        int anchor = path.indexOf('#');
        // The anchor ends the path only if it comes before the query; for "x.png?a#b" the cut
        // stays at the '?'.
        if (anchor >= 0 && anchor < end) end = anchor;
        path = path.substring(0, end);
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name: in "a.b/c" the dot at 1 comes
        // before the slash at 3, so the result is "".
        if (dot < 0 || dot < path.lastIndexOf('/')) return "";
        return path.substring(dot + 1).toLowerCase();
    }

    /**
     * 复制文件，目标目录不存在时创建，已有文件被覆盖
     */
    public static void copyFile(String src, String dst, FileCallback callback) {
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        // Creating the parent folders first lets FileOutputStream open a path in a folder that
        // does not exist yet.
        if (parent != null) parent.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dstFile)) {
            copy(in, out);
        } catch (Exception e) {
            LogUtil.e(e);
            // A null exception message is replaced with a fixed text, so the error callback gets a
            // string in this branch.
            if (callback != null) callback.error(e.getMessage() == null ? "文件复制失败" : e.getMessage());
            return;
        }
        // ok runs only after try-with-resources has closed both streams, so the reported file is
        // complete.
        if (callback != null) callback.ok(dstFile.getAbsolutePath());
    }

    /**
     * Copies in 8 KB chunks until the end of the stream and closes neither stream; the caller owns
     * both.
     */
    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}

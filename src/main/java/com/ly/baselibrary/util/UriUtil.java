/*
 * Turns a file or content Uri into a readable local path. It tries the Uri's own file path first,
 * then the media store's data column. As a last step it copies the content into the cache folder
 * through FileUtil.copy.
 */
package com.ly.baselibrary.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 工具
 */
public class UriUtil {

    /**
     * Uri 转文件路径："file" 直接取路径；"content" 先查媒体库的 _data 列，查不到时把内容复制到缓存目录并返回副本路径。失败时为 ""
     */
    public static String getUriPath(Context context, Uri uri) {
        if (uri == null) return "";
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A listed path is used only if this app can read it; otherwise the content is
                // copied.
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        // The extension comes from the Uri's MIME type so the copy keeps a usable name; image/jpeg
        // gives .jpg.
        File copy = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null, which means no content could be opened.
            if (in == null) return "";
            FileUtil.copy(in, out);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(e);
            // A failed copy is deleted so no partial file stays in the cache.
            copy.delete();
            return "";
        }
    }
}

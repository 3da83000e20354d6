/*
 * Image helpers that turn a Bitmap or a file into a Base64 string, and decide whether a photo is
 * larger than the device's maximum OpenGL texture size. The size check picks one of two ways to
 * read GL_MAX_TEXTURE_SIZE by API level. Below Lollipop it queries whatever GL context is current
 * on the calling thread. From Lollipop on it builds and then tears down a throwaway EGL display,
 * config, pbuffer surface and context, so the query has a context to run against.
 */
package com.privetor.customcamera.util.image;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.os.Build;
import android.util.Base64;

import com.privetor.customcamera.util.LoggerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ImageUtil {
    public static String FILE_URI_PREFIX = "file://";

    /**
     * 图片转成string
     *
     * @param bmp
     * @param bitmapQuality
     * @return
     */
    public static String getBase64FromBitmap(Bitmap bmp, int bitmapQuality) {
        // The Bitmap is compressed to PNG bytes in memory, and those bytes are what get encoded.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        /*
         * compress()方法是将Bitmap压缩后把数据存放到ByteArrayOutputStream中。
         * compress()方法接收3个参数。
         * 第1个参数为图片的压缩方式，JPEG、PNG、WEBP; 第2个参数为图片的压缩率，0-100；
         * 第3个参数是用于存放压缩后图片数据的字节输出流。
         */
        bmp.compress(Bitmap.CompressFormat.PNG, bitmapQuality, baos);
        byte[] blob = baos.toByteArray();
        LoggerUtil.d("CustomCameraImage", "转成base64之前的byte长度：" + blob.length);
        // Base64.DEFAULT breaks the output into lines, so the returned string contains newline
        // characters.
        return Base64.encodeToString(blob, Base64.DEFAULT);
    }

    /**
     * Reads the whole file into a buffer sized from File.length() and Base64-encodes it; a missing
     * or unreadable file throws to the caller.
     */
    public static String getBase64FromFile(String filePath) throws Exception {
        File imageFile = new File(filePath);
        FileInputStream fis = new FileInputStream(imageFile);
        byte[] buffer = new byte[(int) imageFile.length()];
        fis.read(buffer);
        fis.close();
        String encodedfile = Base64.encodeToString(buffer, Base64.DEFAULT);
        return encodedfile;

    }

    /**
     * 判断照片是否需要压缩移动显示
     *
     * @param x
     * @param y
     * @return
     */
    public static boolean isNeedCompressToShow(int x, int y) {
        // Returns true when either side of the photo exceeds the texture limit. For example, with
        // a limit of 4096, a 4160x3120 photo returns true, while a 4000x3000 photo returns false.
        int limit;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            limit = getGLESTextureLimitEqualAboveLollipop();
        } else {
            limit = getGLESTextureLimitBelowLollipop();
        }
        LoggerUtil.e("CustomCamera", "手机支持显示：" + limit + "，照片实际的：" + x + "," + y);
        if (limit < y || limit < x) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Use OpenGL ES 1.0 to retreive the GL_MAX_TEXTURE_SIZE
     * gets the texture size for API level < 21
     */
    private static int getGLESTextureLimitBelowLollipop() {

        int[] maxTextureSize = new int[1];
        // This queries the GL context current on the calling thread and does not create one of its
        // own.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        return maxTextureSize[0];
    }

    /**
     * Use EGL10 to retreive the GL_MAX_TEXTURE_SIZE
     * gets the texture size for API level >= 21
     */
    private static int getGLESTextureLimitEqualAboveLollipop() {

        // Get handle to EGL context.
        EGL10 egl = (EGL10) EGLContext.getEGL();

        // Initialise display
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The display has to be initialised before eglChooseConfig and eglCreatePbufferSurface can
        // use it.
        egl.eglInitialize(display, new int[2]);

        // Determine number of configurations
        int[] attributes = new int[]{EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0, EGL10.EGL_SURFACE_TYPE, 1, EGL10.EGL_NONE};

        EGLConfig[] configurations = new EGLConfig[1];
        int[] configurationsNumber = new int[1];

        // At most one matching config is requested, and only configurations[0] is used after this
        // call.
        egl.eglChooseConfig(display, attributes, configurations, 1, configurationsNumber);
        int numConfigurations = configurationsNumber[0];

        EGLConfig config = configurations[0];

        // Initialise new surface
        int[] attributesList = new int[]{EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE};

        // A small 64x64 offscreen pbuffer is enough here, because it only exists so that a context
        // can be made current.
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, attributesList);

        // Create new context
        int[] contextAttributes = new int[]{0x3098, 0x0001, EGL10.EGL_NONE};

        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);

        // Assign to current
        egl.eglMakeCurrent(display, surface, surface, context);

        // Retreive GL_MAX_TEXTURE_SIZE
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        // Reset surface
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        return maxTextureSize[0];
    }

}

// Stand-in for the VIN OCR engine's MNN native bridge (com.qz.vinocr.mnn; its native library can't
// be had): no engine is here, so no net is made from the model file (handle 0), and the callers
// then decode no text.
package com.qz.vinocr.mnn;

import android.graphics.Bitmap;

public class MNNNetNative {
    public static long nativeCreateNetFromFile(String modelName) {
        return 0L;
    }

    public static long nativeReleaseNet(long netPtr) {
        return 0L;
    }

    public static long nativeCreateSession(long netPtr, int forwardType, int numThread, String[] saveTensors, String[] outputTensors) {
        return 0L;
    }

    public static void nativeReleaseSession(long netPtr, long sessionPtr) {
    }

    public static int nativeRunSession(long netPtr, long sessionPtr) {
        return -1;
    }

    public static void nativeReshapeSession(long netPtr, long sessionPtr) {
    }

    public static long nativeGetSessionInput(long netPtr, long sessionPtr, String name) {
        return 0L;
    }

    public static long nativeGetSessionOutput(long netPtr, long sessionPtr, String name) {
        return 0L;
    }

    public static int[] nativeTensorGetDimensions(long tensorPtr) {
        return new int[0];
    }

    public static void nativeReshapeTensor(long netPtr, long tensorPtr, int[] dims) {
    }

    public static int nativeTensorGetData(long tensorPtr, float[] dest) {
        return 0;
    }

    public static boolean nativeConvertBitmapToTensor(Bitmap srcBitmap, long tensorPtr, int destFormat, int filterType,
                                                      int wrap, float[] matrixValue, float[] mean, float[] normal) {
        return false;
    }
}

package com.ellezo.remotesign.utils;

import android.hardware.Camera;

import java.util.List;

public class CameraSizeUtils {

    /**
     * The smallest picture size at least minWidth wide, else the largest one.
     */
    public static Camera.Size getPropPictureSize(List<Camera.Size> sizes, int minWidth) {
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (largest == null || size.width > largest.width) largest = size;
            if (size.width >= minWidth && (best == null || size.width < best.width)) best = size;
        }
        return best != null ? best : largest;
    }

    /**
     * The preview size closest in aspect ratio (then in area) to the surface, given as width and
     * height; isPortrait swaps them first (sizes are landscape).
     */
    public static Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth, int surfaceHeight,
                                                List<Camera.Size> sizes) {
        int width = isPortrait ? surfaceHeight : surfaceWidth;
        int height = isPortrait ? surfaceWidth : surfaceHeight;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) return size;
        }
        float ratio = (float) width / height;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            if (best == null || diff < bestDiff
                    || diff == bestDiff && Math.abs(size.width * size.height - width * height)
                    < Math.abs(best.width * best.height - width * height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}

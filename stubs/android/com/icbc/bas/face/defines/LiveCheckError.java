// Stand-in for the ICBC BAS face-liveness SDK (a vendor AAR, not served on Maven Central): only the members this app calls.
package com.icbc.bas.face.defines;

public class LiveCheckError {
    public static final int NO_CAMERA = 1001;
    public static final int CAPTURE_REJECTED = 1002;

    public static String getErrorDesc(int code) {
        switch (code) {
            case NO_CAMERA:
                return "未能获取到相机";
            case CAPTURE_REJECTED:
                return "采集结果未通过";
            default:
                return "活体检测失败(" + code + ")";
        }
    }
}

package com.ellezo.remotesign.sign.meglive;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.meglive_sdk.listener.DetectCallback;

/**
 * MegLive (FaceID) living detection. A detection needs a biz token that the FaceID service issues
 * to the holder of the API key and secret registered for the app's package (set by
 * setManifestPack). Neither the key nor the service is part of this app, so no detection can
 * start: the callback hears ERROR_NO_KEY.
 */
public class MegLiveHelper {

    /**
     * Error code of a detection that could not get a biz token.
     */
    public static final int ERROR_NO_KEY = 4100;

    private static final MegLiveHelper INSTANCE = new MegLiveHelper();

    private String manifestPack;

    public static MegLiveHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The package the FaceID key is registered for (the app's own when empty).
     */
    public MegLiveHelper setManifestPack(Context context, String manifestPack) {
        this.manifestPack = TextUtils.isEmpty(manifestPack) ? context.getPackageName() : manifestPack;
        return this;
    }

    /**
     * Asks FaceID for a biz token of the given liveness and comparison type for the person, then
     * runs the detection; the outcome reaches callback.
     */
    public void getBizToken(Context context, String livenessType, int comparisonType, String idcardName,
                            String idcardNum, String uuid, DetectCallback callback) {
        callback.onDetectFinish(null, ERROR_NO_KEY, "未配置" + manifestPack + "的FaceID密钥", null);
    }
}

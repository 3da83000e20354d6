package com.ellezo.remotesign.request.upload;

import com.netease.cloud.nos.android.core.CallRet;

/**
 * Callbacks of NOSUpload.
 */
public class NOSUploadHandler {

    public interface UploadInitCallback {
        void onSuccess(String token, String bucket, String object);

        void onFail(int code, String msg);
    }

    public interface UploadCallback {
        /**
         * A new checkpoint to resume from; to be kept with setUploadContext.
         */
        void onUploadContextCreate(String oldContext, String newContext);

        void onProcess(long current, long total);

        void onSuccess(CallRet ret);

        void onFailure(CallRet ret);

        void onCanceled(CallRet ret);
    }
}

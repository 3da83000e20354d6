/*
 * Uploads a local file to an Alibaba Cloud OSS bucket and reports the outcome through a listener.
 * The constructor builds one OSSClient with fixed timeout, retry and concurrency settings, so an
 * instance can upload as soon as it exists. OssUpload then starts an asynchronous put whose
 * completion callbacks pass either a URL or a failure on to the listener. Credentials come from
 * static fields elsewhere in the app, and a system property can point the client at another
 * server.
 */
package com.ellezo.remotesign.oss;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ellezo.remotesign.SplashActivity;

public class OssUploadHelper {

    /**
     * Default endpoint; its host also forms the Host header when stub.server is set.
     */
    private final static String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
    /**
     * Bucket that every upload goes to, and the first label of that Host header.
     */
    private final static String bucket = "hjhjkh";

    /**
     * Created once in the constructor and reused for every upload made through this instance.
     */
    private OSSClient ossClient;

    public OssUploadHelper(Context context){
        initOss(context);
    }

    /**
     * Key prefix placed before every uploaded object's path.
     */
    private static final String uploadObject = "ellezo_remotesign";


    private void initOss(Context context) {
        // Signs each request locally with the key pair read from static fields on SplashActivity,
        // taking whatever values they hold when this helper is constructed.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(SplashActivity.ALI_KEYID, SplashActivity.ALI_KEYSECRET);
        ClientConfiguration conf = new ClientConfiguration();
        // Timeouts are in milliseconds, so 15 * 1000 gives 15 seconds for connecting and for
        // socket reads.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        // At most 5 requests run at once, and a failed request is retried up to 2 more times.
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        // Turns on the SDK's own logging for the whole process, not just this client.
        OSSLog.enableLog();
        // A server set by stub.server is reached at its address, with the bucket's host name as Host.
        String server = System.getProperty("stub.server");
        if (server != null) conf.setIpWithHeader(bucket + "." + android.net.Uri.parse(endpoint).getHost());
        ossClient = new OSSClient(context, server != null ? server : endpoint, credentialProvider, conf);
    }


    /**
     * The object key is the prefix, a slash, then the local path unchanged. For example
     * "/sdcard/a.jpg" gives "ellezo_remotesign//sdcard/a.jpg". listener is called on both outcomes,
     * so it must not be null.
     */
    public void OssUpload(final String uploadFilePath, final OnOssUploadListener listener) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, uploadObject + "/"+ uploadFilePath, uploadFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged; the listener receives no progress calls.
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // Returns at once; the outcome arrives later through onSuccess or onFailure.
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess"+uploadObject);
                // The URL handed back repeats the object key built above: prefix, slash, then the
                // unchanged local path.
                listener.onUploadSuccess("http://bucket.oss.example/"+uploadObject+"/"+uploadFilePath);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // The listener is told before anything is logged, and it gets no exception
                // objects; those are only logged below.
                listener.onDownloadFailed();
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Each exception is checked on its own because either one may be null.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }
}

// Stand-in for Tencent Cloud COS's upload task (see TransferManager.java). Listeners may be set
// after the task starts: results wait for the result listener.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * Unlike the real COS upload task, which sends large files in slices and signs each request, this
 * stub reads the whole stream into memory, sends one PUT carrying only the session token, and
 * reports progress once, after success.
 */
public class COSXMLUploadTask {
    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private final InputStream inputStream;
    private final CountDownLatch listenerSet = new CountDownLatch(1);
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile boolean canceled;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, InputStream inputStream) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.inputStream = inputStream;
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "cos-upload").start();
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
        listenerSet.countDown();
    }

    /**
     * Here cancel only stops the result callback: the PUT still runs to its end, unlike the real
     * task, where cancel stops the transfer.
     */
    public void cancel() {
        canceled = true;
    }

    private void upload() {
        CosXmlClientException clientError = null;
        CosXmlServiceException serviceError = null;
        String url = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = inputStream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            inputStream.close();
            String server = System.getProperty("stub.server");
            if (server == null) {
                throw new IllegalStateException("no COS service");
            }
            url = server + "/cos/" + request.bucket + "/" + request.cosPath;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            SessionQCloudCredentials credentials = (SessionQCloudCredentials) service.credentials();
            connection.setRequestProperty("x-cos-security-token", credentials.getToken());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes.toByteArray());
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                serviceError = new CosXmlServiceException("COS answered " + code);
            } else if (progressListener != null) {
                progressListener.onProgress(bytes.size(), bytes.size());
            }
        } catch (Exception e) {
            clientError = new CosXmlClientException(String.valueOf(e.getMessage()), e);
        }
        if (canceled) {
            return;
        }
        try {
            listenerSet.await();
        } catch (InterruptedException e) {
            return;
        }
        if (clientError == null && serviceError == null) {
            resultListener.onSuccess(request, new CosXmlResult(url));
        } else {
            resultListener.onFail(request, clientError, serviceError);
        }
    }
}

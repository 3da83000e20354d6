// Stand-in for Tencent Cloud COS's TransferManager (see ../CosXmlServiceConfig.java): upload() PUTs
// the bytes to the replacement server named by the system property stub.server, at
// /cos/<bucket>/<key> with the session token; without that server it fails as a client error.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;

import java.io.InputStream;

public class TransferManager {
    private final CosXmlSimpleService service;

    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, InputStream inputStream) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, inputStream);
        task.start();
        return task;
    }
}

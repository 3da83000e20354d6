// Stand-in for Tencent Cloud COS's client-side error (see ../CosXmlServiceConfig.java).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}

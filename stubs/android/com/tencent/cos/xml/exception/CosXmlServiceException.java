// Stand-in for Tencent Cloud COS's server-side error (see ../CosXmlServiceConfig.java).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}

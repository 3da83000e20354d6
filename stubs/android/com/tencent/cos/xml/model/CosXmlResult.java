// Stand-in for Tencent Cloud COS's result (see ../CosXmlServiceConfig.java): the stored object's URL.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public final String accessUrl;

    public CosXmlResult(String accessUrl) {
        this.accessUrl = accessUrl;
    }
}

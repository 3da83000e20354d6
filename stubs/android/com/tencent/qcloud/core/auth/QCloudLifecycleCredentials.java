// Stand-in for Tencent Cloud's credentials with a life span (see ../../../cos/xml/CosXmlServiceConfig.java).
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
    boolean isValid();
}

// Stand-in for Tencent Cloud COS's progress listener (see ../CosXmlServiceConfig.java).
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}

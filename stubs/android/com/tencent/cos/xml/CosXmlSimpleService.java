// Stand-in for Tencent Cloud COS's service (see CosXmlServiceConfig.java): holds the config and
// the temporary credentials an upload signs with.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

public class CosXmlSimpleService {
    final CosXmlServiceConfig config;
    final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    public QCloudLifecycleCredentials credentials() {
        return credentialProvider.fetchNewCredentials();
    }
}

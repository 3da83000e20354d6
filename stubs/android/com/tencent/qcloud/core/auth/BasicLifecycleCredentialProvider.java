// Stand-in for Tencent Cloud's credential provider (see QCloudLifecycleCredentials.java): the
// caller fetches the credentials.
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {
    public abstract QCloudLifecycleCredentials fetchNewCredentials();
}

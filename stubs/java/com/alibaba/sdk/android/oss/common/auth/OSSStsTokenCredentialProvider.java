/*
 * Stand-in for the Aliyun OSS SDK: OSSStsTokenCredentialProvider, credentials from a temporary
 * (STS) token.
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {

    private final OSSFederationToken token;

    public OSSStsTokenCredentialProvider(OSSFederationToken token) {
        this.token = token;
    }
}

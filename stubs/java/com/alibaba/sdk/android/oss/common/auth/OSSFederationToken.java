/*
 * Stand-in for the Aliyun OSS SDK: OSSFederationToken, a temporary access key, secret and security
 * token with their expiration.
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSFederationToken {

    private final String tempAk;
    private final String tempSk;
    private final String securityToken;
    private final String expiration;

    public OSSFederationToken(String tempAk, String tempSk, String securityToken, String expiration) {
        this.tempAk = tempAk;
        this.tempSk = tempSk;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }
}

/*
 * Stand-in for the Aliyun OSS SDK: OSSCredentialProvider, the credentials an OSSClient is built
 * with. The stand-in client signs nothing, so it reads none.
 */
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}

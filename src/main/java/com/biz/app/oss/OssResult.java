/*
 * Holds the credentials, expiry and endpoint fields returned by the token request.
 */
package com.biz.app.oss;

public class OssResult {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String expiration;
    public String endpoint;
    public String bucketName;
    public String androidEndpoint;
}

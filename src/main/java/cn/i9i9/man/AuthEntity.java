/*
 * Plain holder for an access token, its expiry time and an auth version.
 */
package cn.i9i9.man;

class AuthEntity {

    public String accessToken;
    public long accessTokenExpireTimeMils;
    public String authVersion;

}

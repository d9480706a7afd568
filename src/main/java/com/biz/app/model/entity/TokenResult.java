package com.biz.app.model.entity;

/**
 * Field names keep the snake_case keys shown in the sample above.
 */
public class TokenResult {

    /**
     * access_token : <access_token>
     * token_type : bearer
     * expires_in : 43199
     * scope : open
     * userId : 1000013
     * expire_time : 1605014151123
     */

    public String access_token;
    public String token_type;
    public long expires_in;
    public String scope;
    public String userId;
    public long expire_time;
}

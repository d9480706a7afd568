/*
 * Requests temporary storage credentials with a POST to the api_sts_access_key_info endpoint,
 * sending the current user id.
 */
package com.biz.app.oss;

import com.biz.app.R;
import com.biz.app.model.HttpRequest;
import com.biz.app.model.UserModel;
import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

public class OssModel {

    /**
     * The anonymous TypeToken subclass keeps the generic type so Gson parses the body as
     * ResponseJson<OssResult>.
     */
    public static Observable<ResponseJson<OssResult>> getOssToken() {
        return HttpRequest.<ResponseJson<OssResult>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_sts_access_key_info)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<OssResult>>() {
                }.getType())
                .requestPI();
    }
}

/*
 * Builds the three phone-binding requests: send a verification code to a number, bind a number
 * with that code, and fetch the number already bound. Each is a POST carrying the current user id
 * from UserModel and returns an Observable of the parsed ResponseJson. The request methods are
 * static, so they do not depend on the singleton returned by getInstance.
 */
package com.biz.app.ui.bind;

import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.http.Request;
import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 绑定手机号码modle
 */
public class BindPhoneModel {

    private final CompositeDisposable subscription = new CompositeDisposable();
    private static BindPhoneModel bindPhoneModel;

    public static BindPhoneModel getInstance(){
        if(bindPhoneModel == null){
            synchronized(BindPhoneModel.class){
                bindPhoneModel = new BindPhoneModel();
            }
        }
        return bindPhoneModel;
    }


    /**
     * 绑定手机号获取验证码
     */
    public static Observable<ResponseJson<Object>> getSmsCode(String telPhone) {

        // Response data is parsed as a plain Object; the number goes in the body as "tel".
        return Request.<ResponseJson<Object>>builder()
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .url(R.string.api_get_verify_code)
                .addBody("tel", telPhone)
                .userId(UserModel.getInstance().getUserId())
                .restMethod(RestMethodEnum.REST_POST)
                .requestPI();
    }

    /**
     * 绑定手机号
     */
    public static Observable<ResponseJson<Object>> bindPhone(String telPhone, String verifyCode) {

        // verifyCode is the SMS code the user received after getSmsCode.
        return Request.<ResponseJson<Object>>builder()
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .url(R.string.api_bind_phone)
                .addBody("tel", telPhone)
                .addBody("verifyCode", verifyCode)
                .userId(UserModel.getInstance().getUserId())
                .restMethod(RestMethodEnum.REST_POST)
                .requestPI();
    }

    /**
     * 获取绑定手机号
     */
    public static Observable<ResponseJson<BindPhoneInfo>> getBindPhone() {

        // Sends only the user id; the response data is parsed into BindPhoneInfo.
        return Request.<ResponseJson<BindPhoneInfo>>builder()
                .setToJsonType(new TypeToken<ResponseJson<BindPhoneInfo>>() {
                }.getType())
                .url(R.string.api_get_bind_phone)
                .userId(UserModel.getInstance().getUserId())
                .restMethod(RestMethodEnum.REST_POST)
                .requestPI();
    }


}

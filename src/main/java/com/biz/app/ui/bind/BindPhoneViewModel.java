/*
 * Holds the phone-binding form state and turns it into validated server requests. The view pushes
 * the phone number, SMS code and image captcha entry in through the returned Consumers. getSmsCode
 * and bindPhone check these locally, report failures on the inherited error stream, and call the
 * server only when all checks pass. A successful bind or fetch saves the number in shared
 * preferences, which getSpBindPhone reads back and clearBindPhoneSp blanks.
 */
package com.biz.app.ui.bind;

import android.content.Context;
import android.text.TextUtils;

import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.UserInfo;
import com.biz.base.BaseViewModel;
import com.biz.base.RestErrorInfo;
import com.biz.http.HttpErrorException;
import com.biz.util.SharedPreferencesUtil;
import com.biz.util.ValidUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class BindPhoneViewModel extends BaseViewModel {
    /**
     * App端短信验证码只检查长度是否>=3
     */
    public String telPhone;
    private String smsCode, imgCode;

    private UserInfo userInfo;

    /**
     * Text the image captcha is expected to show, set through setCodeUtilsCode. While it is null,
     * bindPhone always rejects the captcha.
     */
    private String utilsCode;

    public BindPhoneViewModel(Object target) {
        super(target);
    }

    /**
     * Trims the number before validating, so surrounding spaces do not fail the check. On an ok
     * response the Action runs as the onComplete of a one-item Observable, while other responses
     * and transport errors go to the error stream.
     */
    public void getSmsCode(Action success) {
        if (telPhone != null) {
            telPhone = telPhone.trim();
        }
        if (!ValidUtil.phoneNumberValid(telPhone)) {
            error.onNext(getErrorString(R.string.text_error_phone));
            return;
        }

        submitRequest(BindPhoneModel.getSmsCode(telPhone), json -> {
            if (json.isOk()) {
                Observable.just("").subscribe(t -> {}, err -> {}, success);
            } else {
                error.onNext(new RestErrorInfo(json));
            }
        }, err -> {
            error.onNext(getError(err));
        });
    }

    /**
     * Checks the phone, then the SMS code, then the captcha, and reports only the first failure.
     * For example, smsCode "12" fails on length, while imgCode "AbC9" passes against utilsCode
     * "abc9" because both sides are lowercased. Only the phone and SMS code are sent to the
     * server.
     */
    public void bindPhone(Action success){
        if (telPhone != null) {
            telPhone = telPhone.trim();
        }

        if(!ValidUtil.phoneNumberValid(telPhone)){
            error.onNext(getErrorString(R.string.text_error_phone));
            return;
        }

        if(TextUtils.isEmpty(smsCode) || smsCode.length() < 3){
            error.onNext(getErrorString(R.string.text_error_phone_code));
            return;
        }


        if(TextUtils.isEmpty(imgCode) || imgCode.length() < 3
                || TextUtils.isEmpty(utilsCode) || !imgCode.toLowerCase().equals(utilsCode.toLowerCase())){
            error.onNext(getErrorString(R.string.text_error_phone_imgcode));
            return;
        }
        

        submitRequest(BindPhoneModel.bindPhone(telPhone,smsCode), json -> {
            if (json.isOk()) {
                setSpBindPhone(telPhone);

                //eventBus
                EventBus.getDefault().post(telPhone);

                Observable.just("").subscribe(t -> { }, err -> { }, success);
            } else {
                error.onNext(new RestErrorInfo(json));
            }
        }, err -> {
            error.onNext(getError(err));
        });
    }

    /**
     * A non-ok response becomes an HttpErrorException inside map, so it reaches the caller's error
     * Consumer by the same path as transport errors. On success the server's number replaces
     * telPhone and is saved before success gets the data.
     */
    public void getBindPhone(Consumer<BindPhoneInfo> success,Consumer<Throwable> error){


        submitRequest(BindPhoneModel.getBindPhone().map(json -> {
            if(json.isOk()){
                telPhone  = json.data.userBindTel;
                setSpBindPhone(telPhone);
                return json.data;
            }
            throw new HttpErrorException(json);
        }), success, error);
    }

    public void getUserDetail(Consumer<UserInfo> success,Consumer<Throwable>error){
        submitRequest(UserModel.getUserDetail(UserModel.getInstance().getUserId()).map(json -> {
            if(json.isOk()){
                userInfo = json.data;
                return json.data;
            }
            throw new HttpErrorException(json);
        }), success, error);
    }

    public UserInfo getUserInfo(){
        return this.userInfo;
    }

    /**
     * Each call returns a new Consumer that stores the raw text; trimming is left to getSmsCode
     * and bindPhone.
     */
    public Consumer<String> setTelPhone() {
        return telPhone -> { this.telPhone = telPhone; };
    }

    public Consumer<String> setSmsCode() {
        return smsCode -> { this.smsCode = smsCode; };
    }

    public Consumer<String> setImgCode() {
        return imgCode -> { this.imgCode = imgCode; };
    }

    public void setCodeUtilsCode(String utilsCode) {
        this.utilsCode = utilsCode;
    }

    public String getTelPhone(){
        return telPhone;
    }

    /**
     * getSpBindPhone and clearBindPhoneSp use this same preference file and key.
     */
    public void setSpBindPhone(String bindPhone) {
        SharedPreferencesUtil.set(getActivity(),"tms_config","bindPhone",bindPhone);
    }

    public String getSpBindPhone() {
        return SharedPreferencesUtil.get(getActivity(),"tms_config","bindPhone");
    }

    public static void clearBindPhoneSp(Context context) {
        SharedPreferencesUtil.set(context,"tms_config","bindPhone","");
    }
}

/*
 * Holds the login form state and runs the login request. The activity pushes the account, password
 * and platform code in through consumer setters. request loads the last saved login mobile into a
 * replaying subject. login validates the fields, sends the request, and reports failures on the
 * shared error stream.
 */
package com.biz.app.ui.login;

import android.text.TextUtils;

import com.biz.app.R;
import com.biz.app.model.UserModel;
import com.biz.base.BaseViewModel;
import com.biz.base.RestErrorInfo;
import com.biz.util.ValidUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

public class LoginViewModel extends BaseViewModel
{


    /**
     * BehaviorSubject replays the last value, so a subscriber that binds after request finishes
     * still gets the saved mobile.
     */
    private final BehaviorSubject<String> loginMobile = BehaviorSubject.create();

    private final BehaviorSubject<Boolean> dataValid = BehaviorSubject.create();

    private String account;
    private String password;
    private String loginPlatformCode;

    public LoginViewModel(Object o )
    {
        super( o );
    }

    public void request()
    {
        submitRequest( UserModel.loginMobile(), s -> {
                            // An empty saved mobile is not emitted, so the account field is left
                            // as it is.
                            if(!TextUtils.isEmpty( s )) {
                                loginMobile.onNext( s );
                            }
        }, throwable -> {
        } );
    }

    public void login( Action complete )
    {
        // The account is trimmed in place before checking, so an account of only spaces counts as
        // empty.
        if(account != null)
            account = account.trim();
        // The checks run in order (account, then password, then platform) and stop at the first
        // failure, which is emitted on error; in that case no request is sent and complete is
        // never called.
        if(TextUtils.isEmpty( account )){
            error.onNext( getErrorString( R.string.text_error_register_phone_not_valid ) );
            return;
        }
        if ( !ValidUtil.pwdValid( password ) )
        {
            error.onNext( getErrorString( R.string.text_error_register_pwd_not_valid ) );
            return;
        }
        if ( TextUtils.isEmpty( loginPlatformCode ) )
        {
            error.onNext( getErrorString( R.string.text_error_login_platform ) );
            return;
        }
        submitRequest( UserModel.login( account, password, loginPlatformCode ), json -> {
                            // Success needs both an OK status and non-null data; otherwise the
                            // response is turned into a RestErrorInfo.
                            if(json.isOk() && json.data != null){
                                // Saves the account as the mobile restored next time; its result
                                // is ignored.
                                submitRequest( UserModel.saveLoginMobile( account ), s -> {
                                } );
                                // Subscribing to a one-item Observable runs complete synchronously
                                // after that item, so complete runs right after the save request
                                // is submitted.
                                Observable.just( "" )
                                    .subscribe( s -> {}, throwable -> {}, complete );
                            }else {
                                error.onNext( new RestErrorInfo( json ) );
                            }
                        },
            throwable -> error.onNext( getError( throwable ) ) );
    }

    public Consumer<String> setAccount() { return (account) -> this.account = account; }

    public Consumer<String> setPassword() { return (password) -> this.password = password; }

    public Consumer<String> setLoginPlatformCode() { return (loginPlatformCode) -> this.loginPlatformCode = loginPlatformCode; }

    public BehaviorSubject<Boolean> getDataValid() { return dataValid; }

    public BehaviorSubject<String> getLoginMobile() { return loginMobile; }

}

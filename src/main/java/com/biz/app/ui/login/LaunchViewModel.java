/*
 * Provides the splash screen's two background checks: whether the user is logged in, and whether
 * the app data held by InitModel is initialised. launch reports a login result to the caller,
 * either by polling the cached login state or by attempting an auto-login. init runs InitModel's
 * initialisation and passes only its error and completion to the caller.
 */
package com.biz.app.ui.login;

import com.biz.app.model.InitModel;
import com.biz.app.model.UserModel;
import com.biz.base.BaseViewModel;
import com.biz.http.ResponseJson;
import com.biz.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LaunchViewModel extends BaseViewModel
{

    public LaunchViewModel(Object o )
    {
        super( o );
        // Touches the InitModel singleton so it exists before isInit or init is queried.
        InitModel.getInstance();
    }

    public void launch( Consumer<Boolean> callback )
    {
        // Clears any earlier poll or request so repeated launch calls do not stack.
        subscription.clear();
        if ( UserModel.getInstance().isLogin() )
        {
            UserModel.getInstance().updateLoginMyUserOrder();
            // Every 2000 ms the current login state is re-read and passed to callback, so the
            // first answer arrives after about 2 s. An error clears the poll and never calls back.
            subscription.add( Observable.interval( 2000, TimeUnit.MILLISECONDS ).subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).map( aLong -> UserModel.getInstance().isLogin() ).subscribe( callback, throwable -> subscription.clear() ) );
        } else
        {
            // Auto-login reports true only when the response is OK. Errors are swallowed, leaving
            // the caller's own timer to route.
            submitRequest( UserModel.autoLogin().map( ResponseJson::isOk ), callback, throwable -> {
            } );
        }
    }

    public boolean isInit()
    {
        LogUtil.print( "Init is:" + InitModel.getInstance().isInit() );
        return InitModel.getInstance().isInit();
    }

    public void init( Consumer<Throwable> error, Action complete )
    {
        // Emitted values are ignored; the caller acts only on the failure or completion callbacks.
        submitRequest( InitModel.init(), aBoolean -> {
        }, error, complete );
    }
}

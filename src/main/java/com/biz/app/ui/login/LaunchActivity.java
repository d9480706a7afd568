/*
 * Splash screen that routes the user to login or to the main screen. On first run it shows a
 * consent dialog, and accepting it leads to the permission request; later runs go straight to the
 * permission request. Next, goNext starts an auto-login check and a fallback timer, and whichever
 * reaches initData first picks the target. If InitModel is not yet initialised, initData runs
 * initialisation first, offering a retry on failure and opening the login screen on success.
 */
package com.biz.app.ui.login;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.biz.app.R;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.WebviewFragment;
import com.biz.base.BaseActivity;
import com.biz.util.DrawableHelper;
import com.biz.util.IntentBuilder;
import com.biz.util.LogUtil;
import com.biz.util.SharedPreferencesUtil;
import com.biz.util.StatusBarHelper;
import com.biz.util.ToastUtils;
import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LaunchActivity extends BaseActivity
{
    /**
     * Requested together on first launch; only ACCESS_FINE_LOCATION is checked to decide whether
     * the request can be skipped.
     */
    private static String[] PERMISSIONS = new String[] {
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_PHONE_STATE
    };

    private LaunchViewModel viewModel;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The theme and status-bar styling are applied before super.onCreate so they take effect
        // before any view is created.
        setTheme( R.style.AppTheme );
        if(DrawableHelper.M_GT){
            getWindow().setStatusBarColor( Color.WHITE );
            StatusBarHelper.Builder( this ).setStatusBarLightMode( true );
        }
        super.onCreate( savedInstanceState );
        // Defaults to true, so the consent dialog shows until the user accepts it and the "first1"
        // flag is stored as false.
        boolean isFirst=SharedPreferencesUtil.getBoolean( getApplication(), "Config_file", "first1", true );
        viewModel = new LaunchViewModel( this );
        initViewModel( viewModel );
        ImageView imageView = new ImageView( this );
        imageView.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        // The launcher image fills the whole window and is the only content of this screen.
        Glide.with( imageView ).load( R.mipmap.launcher ).into( imageView );
        setContentView(imageView);
        if (isFirst){
            this.privateDialog( isFirst );
        }else{
            requestPermission();
        }
    }

    private void requestPermission()
    {
        // Once fine location is granted, the request is skipped entirely. Otherwise every
        // permission is requested, and the flow continues after 3500 ms whether or not the request
        // is granted; a denial only shows a toast.
        if (getRxPermission().isGranted(Manifest.permission.ACCESS_FINE_LOCATION)){
                goNext( 3500 );
        }else{
                subscription.add(getRxPermission().request( PERMISSIONS ).subscribe( b ->{
                    if (!b){
                        ToastUtils.showLong( getActivity(),getString( R.string.text_error_permission ) );
                    }
                    goNext(3500);
                }));
        }
    }

    private void goNext(long time)
    {
        // Drops the permission subscription before the launch check starts.
        subscription.clear();
        // If the view model reports a login result first, the callback clears this activity's
        // subscriptions, which cancels the pending timer; isLogin true leads to the main screen,
        // false to login.
        viewModel.launch( isLogin -> {
            subscription.clear();
            initData( !isLogin );
        } );
        // Fallback: if no login result has arrived after `time` ms (3500 from both callers),
        // routing proceeds as if login is required.
        subscription.add( Observable.timer( time, TimeUnit.MILLISECONDS ).subscribeOn(
            Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() ).subscribe( aLong -> {
            initData( true );
        } ) );
    }

    private void initData( boolean isNeedLogin )
    {
        LogUtil.print( "isNeedLogin:" + isNeedLogin );
        // Routing happens only once InitModel is initialised. Otherwise initialisation runs first,
        // and its success always opens the login screen, whatever isNeedLogin was.
        if ( viewModel.isInit() )
        {
            if(isNeedLogin){
                    IntentBuilder.Builder().setClass(getActivity(), LoginActivity.class).startActivity().finish(this);
            }else {
                    IntentBuilder.Builder().setClass(getActivity(), MainActivity.class).startActivity().finish(this);
            }

        } else
        {
            viewModel.init( throwable -> {
                AlertDialog.Builder builder= new AlertDialog.Builder( this );
                builder.setMessage("更新数据失败请重试！");
                builder.setCancelable( false );
                // The dialog cannot be cancelled, so retry is the only way out; it restarts
                // initData with login required.
                builder.setNegativeButton( R.string.btn_retry, (dialog, which) -> { dialog.dismiss(); initData( true ); } );
                builder.show();
            }, () -> {
                IntentBuilder.Builder().setClass(getActivity(), LoginActivity.class).startActivity().finish(this);
            } );
        }
    }

    @Override protected void onPause()
    {
        super.onPause();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the permission request and the timer, so neither can route after the activity is
        // gone.
        subscription.clear();
    }

    @Override public void error(int code, String error)
    {
       // Forwards the code-based error to the message-only error handler and ignores the code.
       error( error );
    }

    private void privateDialog(boolean isFirst)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( "用户协议和用户隐私" );
        View view = LayoutInflater.from( this ).inflate( R.layout.fragment_private ,null);
        view.findViewById( R.id.btnPrivate ).setOnClickListener( v ->
                IntentBuilder.Builder().putExtra( "KEY_TITLE","隐私政策" ).putExtra( "KEY_VALUE","https://static.app.example/delivery/html/private.html" )
                        .startParentActivity( getActivity(), WebviewFragment.class, true ));
        view.findViewById( R.id.btnProtocol ).setOnClickListener( v ->
                IntentBuilder.Builder().putExtra( "KEY_TITLE","用户协议" ).putExtra( "KEY_VALUE","https://static.app.example/delivery/html/userPrivacy.html" )
                        .startParentActivity( getActivity(), WebviewFragment.class, true ));
        builder.setView( view );
        // Declining only closes the dialog: no flag is stored and no permission request or routing
        // follows, so the splash stays up.
        builder.setNegativeButton( "暂不使用", (dialog, which) -> { dialog.dismiss();  } );
        // Acceptance is stored before the permission request, so the dialog is not shown on later
        // launches.
        builder.setPositiveButton( "同意", (dialog, which) -> { SharedPreferencesUtil.setBoolean( getApplication(), "Config_file", "first1", false ); dialog.dismiss();requestPermission(); } );
        // Non-cancelable, so back presses and outside taps cannot dismiss it without a choice.
        builder.setCancelable( false );
        builder.show();
    }
}

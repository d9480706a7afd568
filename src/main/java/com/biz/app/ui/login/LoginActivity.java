/*
 * Login screen. The user enters an account and password and picks a login platform from a
 * dropdown. Typed text is pushed into LoginViewModel through bindUi, and the last used mobile
 * number is restored into the account box once the view model loads it. The login button runs the
 * view model's validation and request, then opens MainActivity. An optional message passed in the
 * launching intent is shown in a dialog, and the screen also asks the system to exempt the app
 * from battery optimisation.
 */
package com.biz.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.biz.app.R;
import com.biz.app.model.InitModel;
import com.biz.app.model.entity.LoginPlatformTypeEntity;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.home.WebviewFragment;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.application.BaseApplication;
import com.biz.base.BaseActivity;
import com.biz.base.BaseRecyclerViewAdapter;
import com.biz.base.BaseViewHolder;
import com.biz.util.DrawableHelper;
import com.biz.util.IntentBuilder;
import com.biz.util.LogUtil;
import com.biz.util.RxUtil;
import com.biz.util.StatusBarHelper;
import com.biz.util.Utils;
import com.biz.widget.recyclerview.SuperRecyclerView;

import io.reactivex.Observable;

import java.util.List;

public class LoginActivity extends BaseActivity
{

    private EditText editAccount;
    private EditText editPwd;

    private AppCompatTextView tvType;
    private PopupWindow mPopupWindow;
    /**
     * Selected platform, or null until the user picks one from the popup.
     */
    private LoginPlatformTypeEntity mSelectPlatform;
    private AppCompatTextView btnLogin;
    private AppCompatTextView tvProtocol;
    private AppCompatTextView tvPrivacy;
    private TextView appVersionNumber;

    private LoginViewModel viewModel;
    /**
     * Text from the launching intent's "KEY_VALUE" extra; when non-empty it is shown in a tips
     * dialog.
     */
    String message;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        if ( DrawableHelper.M_GT )
        {
            StatusBarHelper.Builder( this ).setStatusBarLightMode( false );
        }
        super.onCreate( savedInstanceState );
        // Any failure while checking or opening the battery settings is only logged, so the login
        // screen still loads.
        try
        {
            PowerManager powerManager = ( PowerManager ) getSystemService( Context.POWER_SERVICE );
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !powerManager.isIgnoringBatteryOptimizations( getPackageName() ) )
            {       // 忽略电池优化
                Intent intent = new Intent();
                String packageName = getPackageName();
                //判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
                if ( (( PowerManager ) getSystemService( Context.POWER_SERVICE )).isIgnoringBatteryOptimizations( packageName ) )
                {
                    intent.setAction( Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS );
                } else
                {
                    intent.setAction( Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS );
                    // The "package:" URI aims the system request dialog at this app.
                    intent.setData( Uri.parse( "package:" + packageName ) );
                }
                startActivity( intent );
            }
        } catch ( Exception e )
        {
            LogUtil.print( e );
        }
        message=getActivity().getIntent().getStringExtra( "KEY_VALUE" );
        viewModel = new LoginViewModel( this );
        initViewModel( viewModel );
        // The view model is created and registered before the layout, so the bindings below can
        // reference it.
        setContentView( R.layout.activity_login_layout );
        editAccount = findViewById( R.id.edit_account );
        editPwd = findViewById( R.id.edit_pwd );
        tvType = findViewById( R.id.tv_type );
        btnLogin = findViewById( R.id.btn_login );
        tvProtocol = findViewById( R.id.tv_protocol );
        tvPrivacy = findViewById( R.id.tv_privacy );
        appVersionNumber = findViewById( R.id.app_version_number );

        // 恢复数据
        bindData( viewModel.getLoginMobile(), RxUtil.text( editAccount ) );
        // Every text change overwrites the view model's account or password, so login always uses
        // the latest input.
        bindUi( RxUtil.textChanges( editAccount ), viewModel.setAccount() );
        bindUi( RxUtil.textChanges( editPwd ), viewModel.setPassword() );
        bindUi( RxUtil.click( findViewById( R.id.host ) ), v -> {
        } );

        String packageName = BaseApplication.getAppContext().getPackageName();
        String versionName = "";
        try
        {
            // Stays an empty string if the package lookup fails, and the label then shows no
            // version.
            versionName = BaseApplication.getAppContext().getPackageManager().getPackageInfo( packageName, 0 ).versionName;
        } catch ( PackageManager.NameNotFoundException ignored )
        {
        }
        appVersionNumber.setText( getString( R.string.text_appVersionNumber ) + versionName );
        bindUi( RxUtil.click( btnLogin ), v -> {
            dismissKeyboard();
            // Progress is hidden in the success callback, just before MainActivity starts and this
            // screen finishes.
            setProgressVisible( true );
            viewModel.login( () ->{
                            setProgressVisible( false );
                            IntentBuilder.Builder( this, MainActivity.class ).finish( this ).startActivity();
                        });
        } );
        // Loads the saved login mobile; the bindData call above copies it into the account field
        // when it arrives.
        viewModel.request();
        if(!TextUtils.isEmpty( message )) {
            // Posted with a 500 ms delay so the dialog appears after the screen has been laid out
            // and shown.
            editAccount.postDelayed( ()->{
                TipsDialogFragment.newSingleInstance( message, getString( R.string.btn_confirm ) )
                                        .showDialogFragment( getSupportFragmentManager() );
               }, 500);
        }
        bindUi( RxUtil.click( tvType ), v ->{
            dismissKeyboard();
            // Each tap reloads the dropdown with the current login methods from InitModel.
            showPopupWindow( tvType, InitModel.getInstance().getLoginWay() ); } );
        bindUi( RxUtil.click( tvPrivacy ), v ->
            IntentBuilder.Builder().putExtra( "KEY_TITLE","隐私政策" ).putExtra( "KEY_VALUE","https://static.app.example/delivery/html/private.html" )
                    .startParentActivity( getActivity(), WebviewFragment.class, true ));
        bindUi( RxUtil.click( tvProtocol ), v ->
                IntentBuilder.Builder().putExtra( "KEY_TITLE","用户协议" ).putExtra( "KEY_VALUE","https://static.app.example/delivery/html/userPrivacy.html" )
                        .startParentActivity( getActivity(), WebviewFragment.class, true ));
    }

    private void setViewTypeText(LoginPlatformTypeEntity loginPlatformTypeEntity)
    {
        mSelectPlatform = loginPlatformTypeEntity;
        // A null selection clears both the label and the platform code in the view model.
        tvType.setText( mSelectPlatform != null ? mSelectPlatform.name : "" );
        String code = mSelectPlatform != null && !TextUtils.isEmpty( mSelectPlatform.code ) ? mSelectPlatform.code : "";
        // Observable.just delivers synchronously, so the view model's code is updated before this
        // method returns; a missing or empty code is sent as "".
        Observable.just( code ).subscribe( viewModel.setLoginPlatformCode() );
    }

    /**
     * Each row is 45 dp high, so the popup height is size × 45 dp; for example, 3 platforms give
     * 135 dp in pixels. The width matches the type label.
     */
    protected void initPopupWindow( int size )
    {
        mPopupWindow = new PopupWindow();

        View view = LayoutInflater.from( this ).inflate( R.layout.activity_recyclerview_wrap, null );
        SuperRecyclerView listView = view.findViewById( R.id.list );
        listView.setLayoutManager( new LinearLayoutManager( this ) );
        listView.setAdapter( new StoreAdapter( this ) );
        mPopupWindow.setContentView( view );
        mPopupWindow.setWidth( tvType.getWidth() );
        mPopupWindow.setHeight( size * Utils.dip2px( 45 ) );
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the popup dismiss it.
        mPopupWindow.setBackgroundDrawable( new ColorDrawable( Color.parseColor( "#FFFFFF" ) ) );
        mPopupWindow.setOutsideTouchable( true );
        mPopupWindow.setFocusable( true );
    }

    protected void showPopupWindow( View view, List<LoginPlatformTypeEntity> list )
    {
        // The popup is built only on the first show, so its height stays sized to the first list
        // even if later lists differ in length.
        if ( mPopupWindow == null )
        {
            initPopupWindow( list.size() );
        }
        SuperRecyclerView listView = mPopupWindow.getContentView().findViewById( R.id.list );
        StoreAdapter adapter = ( StoreAdapter ) ( listView.getAdapter() );
        // Clearing before setting the list means rows from an earlier show are not kept.
        adapter.clearAll();
        adapter.setList( list );
        // Drops down below the type label, 3 px lower.
        mPopupWindow.showAsDropDown( view, 0, 3 );
    }

    protected void dismissPopupWindow()
    {
        if ( mPopupWindow != null && mPopupWindow.isShowing() )
        {
            mPopupWindow.dismiss();
        }
    }

    class StoreAdapter extends BaseRecyclerViewAdapter<LoginPlatformTypeEntity>
    {

        public StoreAdapter( Context context ) {super( context );}

        @NonNull @Override public BaseViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
        {
            return new StoreViewHolder( LayoutInflater.from( getContext() ).inflate( R.layout.item_text_layout, null ) );
        }

        @Override public void onBindViewHolder( @NonNull BaseViewHolder holder, final int position )
        {
            holder.setTextView( holder.getView( R.id.tv_text ), getItem( position ).name );
            // Row text is sized to the label width and 45 dp, matching the height used in
            // initPopupWindow.
            holder.getView( R.id.tv_text ).setLayoutParams( new LinearLayout.LayoutParams( tvType.getWidth(), Utils.dip2px( 45 ) ) );
            holder.getView( R.id.ll_layout ).setOnClickListener( v -> {
                dismissPopupWindow();
                // Closes the popup first, then stores the tapped platform and sends its code to
                // the view model.
                setViewTypeText( getItem( position ) );
            } );
        }

        /**
         * Every row reports the same id, 0.
         */
        @Override public long getItemId( int position ) { return 0; }


        public class StoreViewHolder extends BaseViewHolder
        {
            public StoreViewHolder( View itemView )
            {
                super( itemView );
            }
        }
    }

}

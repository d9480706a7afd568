/*
 * Application class that sets up the app's libraries at process start and configures push
 * delivery. onCreate first runs closeAndroidPDialog. It then initializes the map SDK, the HTTP
 * config with the device's UTDID as device id, dispatchers, the database, the upgrade manager,
 * crash reporting and Fresco, and calls initPushService last. initPushService creates a
 * notification channel on API 26 and up, registers the cloud push service, binds the device id as
 * alias and registers the vendor push channels. startLogin logs the user out and returns to a
 * fresh login screen.
 */
package com.biz.app.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.baidu.mapapi.SDKInitializer;
import com.biz.app.map.EyesUtils;
import com.biz.app.model.UserModel;
import com.biz.app.model.db.DatabaseLoader;
import com.biz.app.ui.login.LoginActivity;
import com.biz.app.upgrade.UpgradeManager;
import com.biz.application.BaseApplication;
import com.biz.http.HttpConfig;
import com.biz.http.ParaAndroidConfig;
import com.biz.http.dispatcher.DispatcherUtil;
import com.biz.util.IntentBuilder;
import com.biz.util.LogUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ta.utdid2.device.UTDevice;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BizApplication extends BaseApplication {


    /**
     * The cast throws ClassCastException if the context held by BaseApplication is not this class.
     */
    public static BizApplication getApplication() {
        return (BizApplication) BaseApplication.getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        closeAndroidPDialog();

        SDKInitializer.initialize(this);
        ParaAndroidConfig.getInstance().init(this);
        // The device id is the UTDID, the same value initPushService binds as the push alias.
        ParaAndroidConfig.getInstance().deviceId = (UTDevice.getUtdid(this));
        DispatcherUtil.init(this);
        DatabaseLoader.init(this);
        UpgradeManager.register(this);
        EyesUtils.getInstance(this);
        HttpConfig.setLog(false);
        // Marks this device as a non-development device before initCrashReport starts the
        // reporter.
        CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);
        CrashReport.initCrashReport(getApplicationContext());
        Fresco.initialize(getApplicationContext());
        initPushService();
    }



    /**
     * Logs out first, then clears the existing task and starts LoginActivity in a new one. The
     * message goes under KEY_VALUE and true goes under KEY_BOOLEAN.
     */
    public void startLogin(String message) {
        UserModel.getInstance().loginOut();
        IntentBuilder.Builder(BaseApplication.getAppContext(), LoginActivity.class)
                .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlag(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("KEY_VALUE", message)
                .putExtra("KEY_BOOLEAN", true)
                .startActivity();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    /**
     * Reflects into hidden framework classes. The second block sets mHiddenApiWarningShown to true
     * on the current ActivityThread. Each block catches and prints its own exception, so startup
     * continues on platforms lacking these members.
     */
    private void closeAndroidPDialog(){
        try {
            Class packageClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = packageClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);
            Field mHiddenApiWarningShown = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void initPushService(){

        // 进行手机厂商通道的超级推送的处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id 1001 is separate from the CHANNEL_ID channel that NotificationUtils uses
            // for alarms.
            String id="1001";
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = "AcmeDelivery";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id,name,importance);
            notificationChannel.setDescription(name.toString());
            notificationChannel.enableLights(true); //设置指示灯(如手机支持)
            notificationChannel.setLightColor(Color.RED); //指示灯颜色
            notificationChannel.enableVibration(true); //开启震动
            // The first value is the wait before vibrating, and the rest alternate on and off in
            // milliseconds: wait 100, buzz 200, pause 300 and so on, lasting 2,800 ms in total.
            long[] pattern = new long[]{100,200,300,400,500,400,300,200,400};
            notificationChannel.setVibrationPattern(pattern);//设置震动的模式
            // getSystemService can return null, so the channel is created only when a manager was
            // obtained.
            if (notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // init runs before getCloudPushService so the service fetched next is set up.
        PushServiceFactory.init(getApplicationContext());
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        //关闭日志
        pushService.setDebug(false);
        // Registration finishes asynchronously. Both outcomes are only logged, so a failure does
        // not stop startup.
        pushService.register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.print("init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.print("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        //别名绑定
        registerAlias(UTDevice.getUtdid(this));

        /**
         * init xiaomi
         */
        MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

        /**
         * init hua wei
         */
        HuaWeiRegister.register(this);

        // Vivo registration takes only the context, unlike the Xiaomi and Oppo calls, which also
        // pass credential strings.
        VivoRegister.register(this);

        /**
         * init oppo
         */
        OppoRegister.register(this, "", "");
    }

    /**
     * Binds the given alias to this device in the cloud push service. The result is only logged,
     * and on failure the error code and message are dropped.
     */
    public void registerAlias(String alias){
        PushServiceFactory.getCloudPushService().addAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.print("init alias success" + " " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.print("init alias failed");
            }
        });
    }

}

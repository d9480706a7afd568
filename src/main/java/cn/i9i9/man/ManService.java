/*
 * Holds the process-wide analytics setup as a lazily created singleton: the Application, the app
 * key and secret, the debug and annotation flags, the latest auth result, and a shared Constants
 * object that the setters write into. An init overload must run before getInstance, which throws
 * otherwise. Only init(Application) also registers a network receiver and starts the UploadManager
 * schedule. Setters change Constants in place, so they affect every message built after the call.
 */
package cn.i9i9.man;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.ta.utdid2.device.UTDevice;

public class ManService {
    /**
     * Volatile so a thread that reads the field sees the instance once it has been assigned.
     */
    private static volatile ManService manService;

    private static final String TAG = ManService.class.getName();

    /**
     * 是否使用注解的方式记录页面生命周期
     */
    private boolean isAnnotationPresent = false;

    public String app_key;
    public String app_secret;

    /**
     * 是否是debug，debug模式会记录网络日志
     * 并且使用测试环境
     */
    private boolean debug = false;
    /**
     * Null until OkHttpUtils.auth succeeds, and set back to null when an upload reply is not ok,
     * which makes the next upload run authenticate again.
     */
    private AuthEntity authEntity;
    private Constants constants;
    private Application context;

    private ManService(Application context) {
        this.context = context;
        // Constants is created here, so methods such as setLatLng and setLocation can use the
        // field directly without hitting null.
        getConstants();
    }

    /**
     * 设置授权验证返回的结果
     * 使用标识，授权结果、token，过期时间
     *
     * @param authEntity 授权结果
     */
    void setAuthEntity(AuthEntity authEntity) {
        this.authEntity = authEntity;
    }

    /**
     * 获取授权验证返回的结果
     * 使用标识，授权结果、token，过期时间
     *
     * @return 授权结果
     */
    AuthEntity getAuthEntity() {
        return authEntity;
    }

    /**
     * 获取常量
     */
    Constants getConstants() {
        // Creates Constants and initialises it from the stored Application on the first call, then
        // returns that object on every later call.
        if (constants == null) {
            synchronized (Constants.class) {
                constants = new Constants();
                constants.init(context);
            }
        }
        return constants;
    }

    /**
     * 是否处于调试模式
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * 设置是否处于调试模式
     */
    public void setDebug(boolean debug) {
        // The host is chosen from this flag on each request, but OkHttpUtils adds its logging
        // interceptor only when it first builds its client.
        this.debug = debug;
    }

    public void setAnnotationPresent(boolean annotationPresent) {
        isAnnotationPresent = annotationPresent;
    }

    public boolean isAnnotationPresent() {
        return isAnnotationPresent;
    }

    private ManService(Application context, String app_key, String app_secret) {
        this(context);
        setAppKey(app_key, app_secret);
    }

    private ManService(Application context, String app_key, String app_secret, boolean debug) {
        this(context);
        setDebug(debug);
        setAppKey(app_key, app_secret);
    }


    public Context getContext() {
        return context;
    }

    /**
     * 初始化
     */
    public static void init(Application context) {
        // The first call builds the instance and starts network and upload work; later calls only
        // replace the stored Application and keep all other state.
        if (manService == null) {
            synchronized (ManService.class) {
                manService = new ManService(context);
                // Runs after the assignment above because UploadManager.upload calls getInstance
                // and returns early if the instance is not set yet.
                manService.createWork();
            }
        } else {
            manService.context = context;
        }
    }

    /**
     * 设置tdid
     */
    public void setTdid(String tdid) {
        getConstants().tdid = tdid;
    }

    /**
     * 设置设备的IP地址
     */
    public void setIp(String ip) {
        getConstants().client_ip = ip;
    }

    public void setAppName(String appName) {
        getConstants().app_name = appName;
    }

    /**
     * 渠道标识
     */
    public void setChannel(String channel) {
        getConstants().channel = channel;
    }

    /**
     * 设置app的版本信息
     */
    public void setAppVersion(String appVersion) {
        getConstants().app_version = appVersion;
    }

    /**
     * 设置定位的经纬度
     */
    public void setLatLng(double latitude, double longitude) {
        // Stored as strings, e.g. 31.25 becomes "31.25".
        constants.latitude = String.valueOf(latitude);
        constants.longitude = String.valueOf(longitude);
    }

    /**
     * 设置appKey、appSecret
     *
     * @param app_key    应用的app key
     * @param app_secret 应用的app secret
     */
    private void setAppKey(String app_key, String app_secret) {
        this.app_key = app_key;
        this.app_secret = app_secret;
    }

    /**
     * 设置app id，并生成会话ID
     */
    public void setAliAppKey(String appId) {
        constants.app_id = appId;
        // The session id joins the device id, the app id and the current milliseconds, e.g. app id
        // "a1" at time 1000 gives "<utdid>_a1_1000".
        constants.session_id = getUuid() + "_" + appId + "_" + System.currentTimeMillis();
    }

    public void setLocation(String country, String province, String city, String district) {
        constants.country = country;
        constants.city = city;
        constants.province = province;
        constants.district = district;
    }

    /**
     * Country keeps its previous value.
     */
    public void setLocation(String province, String city, String district) {
        constants.city = city;
        constants.province = province;
        constants.district = district;
    }

    /**
     * Country and province keep their previous values.
     */
    public void setLocation(String city, String district) {
        constants.city = city;
        constants.district = district;
    }

    String getUuid() {
        // This device id is sent as uniqueId during auth, goes into the sign, and is the first
        // part of the session id.
        return UTDevice.getUtdidForUpdate(context);
    }

    /**
     * 初始化
     */
    public static void init(Application context, String appKey, String appSecret) {
        // Does nothing if an instance already exists. Unlike init(Application), it registers no
        // receiver and starts no upload schedule.
        if (manService == null) {
            synchronized (ManService.class) {
                manService = new ManService(context, appKey, appSecret);
            }
        }
    }

    /**
     * 初始化
     */
    public static void init(Application context, String appKey, String app_secret, boolean debug) {
        if (manService == null) {
            synchronized (ManService.class) {
                manService = new ManService(context, appKey, app_secret, debug);
            }
        }
    }


    /**
     * 获取实例化对象
     */
    public static ManService getInstance() {
        // Throws until one of the init overloads has run.
        if (manService == null) {
            throw new IllegalStateException("You must invoke ManService.class init(Application context) method in first!");
        }
        return manService;
    }

    /**
     * 初始化缓存的工作，设置网络变化的监听
     */
    private void createWork() {
        // Listens for wifi-state, network-state and connectivity broadcasts so the upload interval
        // can follow the network.
        NetWorkChangReceiver netWorkChangReceiver = new NetWorkChangReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // If registration fails, UploadManager is told to use the wifi interval on any network, so
        // uploads still run without network callbacks.
        try {
            context.registerReceiver(netWorkChangReceiver, intentFilter);
            UploadManager.getInstance().setDefault(false);
        } catch (Exception e) {
            UploadManager.getInstance().setDefault(true);
        }
        // Starts the upload schedule only if no task is running.
        UploadManager.getInstance().checkOrStart();
    }
}

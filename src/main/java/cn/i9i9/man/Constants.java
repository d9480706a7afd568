/*
 * Holds the device, app, network and user attributes that hits carry, plus the table of pages
 * being tracked. init(Context) fills the device and app fields from Build, Settings.Secure and the
 * package manager. It then calls initNetwork, which reads ConnectivityManager and calls
 * initMobileNetwork to set carrier, access and access_subtype from TelephonyManager.
 * BaseHitBuilder and FragmentLifecycleObserver reach these fields through ManService.getConstants;
 * the observer adds and removes map entries.
 */
package cn.i9i9.man;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ta.utdid2.device.UTDevice;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 公共属性
 */
class Constants {
    public String channel; // 渠道
    public String app_version; // app版本号，如1.0.0

    public String device_model; // 设备型号，如HUAWEI Y625-U13
    public String brand; // 手机品牌
    public String aid; // 安卓获取设备ID
    public String imei;// 手机IMEI编号
    public String imsi;
    public String city; // 所在城市
    public String longitude; // 经度
    public String latitude; // 纬度
    public String resolution; // 分辨率，如1440*1080
    public String network_type; // 网络类型，包含WiFi，2G，3G，4G
    public String carrier; // 运营商

    public String user_id; // 用户id
    public String user_nick; // 用户昵称
    public String short_user_id;
    public String short_user_nick;

    public String os; // 安卓设备，值为“Android”
    public String os_version; // 安卓版本号，如5.1
    public String client_ip; // 当前客户端的公网IP
    public String session_id; // 会话唯一标识
    public String country; // 所在国家
    public String access; // 接入方式，如WiFi,2G,3G
    public String access_subtype; // 接入子方式，如EDGE,CDMA等
    public String app_id; // 应用ID
    public String app_name; // 应用包名
    /**
     * Pages are keyed by the lifecycle owner's hash code. FragmentLifecycleObserver puts entries
     * on resume and removes them on destroy, and ConcurrentHashMap lets that happen while other
     * threads read the map.
     */
    public ConcurrentHashMap<Integer, ManPageEntity> map = new ConcurrentHashMap<>();
    public String lastPageName = null;
    public String province;
    public String district;
    public String school;
    public String utdid;
    public String tdid;

    public String getPreviousPage() {
        // With fewer than two tracked pages this returns an empty string. Otherwise the entries
        // are copied to an array and the one at index size-2 in the map's iteration order is read,
        // for example the second of three.
        if (map.size() >= 2) {
            return ((ManPageEntity) map.entrySet()
                    .toArray(new ConcurrentHashMap.Entry[0])[map.size() - 2].getValue()).referPage;
        }
        return "";
    }

    public String getCurrentPage() {
        // Like getPreviousPage, this returns an empty string while only one page is tracked;
        // otherwise it reads the last entry in iteration order.
        if (map.size() >= 2) {
            return ((ManPageEntity) map.entrySet()
                    .toArray(new ConcurrentHashMap.Entry[0])[map.size() - 1].getValue()).referPage;
        }
        return "";
    }

    public boolean isWifi() {
        // Matches the lowercase "wifi" that initNetwork sets; mobile connections give "2G", "3G"
        // or "4G" instead.
        return "wifi".equals(access);
    }

    public boolean is34G() {
        // True for LTE and for every type that initMobileNetwork maps to 3G, such as UMTS or HSPA.
        return "3G".equals(access) || "4G".equals(access);
    }

    public void init(Context context) {
        this.os = "Android";
        this.os_version = Build.VERSION.RELEASE;
        this.utdid = UTDevice.getUtdidForUpdate(context);
        this.device_model = Build.MODEL;
        // aid ends up as the Android ID, because getAndroidId further down replaces this
        // Build.MODEL value.
        this.aid = Build.MODEL;
        this.brand = Build.BRAND;
        // Height comes first: a display 1920 pixels high and 1080 wide gives "1920*1080".
        this.resolution = context.getResources().getDisplayMetrics().heightPixels + "*" + context.
                getResources().getDisplayMetrics().widthPixels;

        app_name = context.getPackageName();
        aid = getAndroidId(context);
        initVersion(context);

        initNetwork(context);
    }

    public String initVersion(Context ctx) {
        try {
            // On any failure app_version keeps its previous value, which is null before the first
            // success, and that value is returned.
            app_version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return app_version;
    }

    @SuppressLint("MissingPermission")
    public void initNetwork(Context ctx) {
        ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = null;
        NetworkInfo.State mobile = null;

        try {
            // getNetworkInfo can return null. The exception from calling getState on it is caught,
            // which leaves the state null, and null counts as not connected.
            wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();  // wifi
        } catch (Exception e) {
        }
        try {
            mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // mobile
        } catch (Exception e) {
        }

        // initMobileNetwork runs first in every branch to fill imei, imsi and carrier. On Wi-Fi it
        // is followed by "wifi" assignments, because the call itself overwrites access and
        // network_type.
        if (wifi != null && NetworkInfo.State.CONNECTED == wifi) {
            initMobileNetwork(ctx);
            access = "wifi";
            network_type = "wifi";
        } else if (mobile != null && NetworkInfo.State.CONNECTED == mobile) {
            // On a mobile connection, access and network_type keep the 2G, 3G or 4G value that
            // initMobileNetwork set.
            initMobileNetwork(ctx);
        } else {
            initMobileNetwork(ctx);
            // Only access is cleared here; network_type keeps the mobile type copied in
            // initMobileNetwork's finally block.
            access = ""; // 网络类型
        }
    }

    /**
     * 读取运营商与网络类型，忽略权限等异常
     *
     * @param ctx
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public void initMobileNetwork(Context ctx) {
        TelephonyManager telmngr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // These calls can throw, for example a SecurityException without phone permission. The
            // catch then skips the switch and leaves access and access_subtype at their earlier
            // values, which may be null.
            imei = telmngr.getDeviceId();
            imsi = telmngr.getSubscriberId();
            carrier = telmngr.getSimOperatorName();

            // UNKNOWN and GPRS both map to GPRS/2G, and any type not listed also falls back to
            // GPRS/2G.
            switch (telmngr.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    access_subtype = "GPRS";
                    access = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    access_subtype = "EDGE";
                    access = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    access_subtype = "CDMA";
                    access = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    access_subtype = "1XRTT";
                    access = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    access_subtype = "IDEN";
                    access = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    access_subtype = "UMTS";
                    access = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    access_subtype = "EVDO_0";
                    access = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    access_subtype = "EVDO_A";
                    access = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    access_subtype = "HSDPA";
                    access = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    access_subtype = "HSUPA";
                    access = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    access_subtype = "HSPA";
                    access = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    access_subtype = "EVDO_B";
                    access = "3G";
                    break;
                // For example, NETWORK_TYPE_LTE sets access to "4G", which makes is34G true.
                case TelephonyManager.NETWORK_TYPE_LTE:
                    access_subtype = "LTE";
                    access = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    access_subtype = "EHRPD";
                    access = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    access_subtype = "HSPAP";
                    access = "3G";
                    break;
                default:
                    access_subtype = "GPRS";
                    access = "2G";
            }
        } catch (Exception e) {

        } finally {
            // This runs even after an exception, so network_type always mirrors access as it
            // stands when the method ends.
            network_type = access;
        }
    }

    public static String getAndroidId(Context ctx) {
        // The result may be null if the setting is absent.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

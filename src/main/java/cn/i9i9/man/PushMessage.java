/*
 * Carries one event in the shape sent to the server. The constructor stamps the local time and
 * copies device, app, user, network and location values from ManService's Constants. A message
 * therefore reflects the settings at the moment it is created, and later changes to Constants do
 * not reach it. event_id, page and the arg fields are left for the hit builders. ds, hh, school
 * and reach_time are not set by the constructor.
 */
package cn.i9i9.man;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 真实发送到服务器的消息
 */
@SuppressWarnings("unused")
final class PushMessage {
    public String access;
    public String access_subtype;
    public String ds;
    /**
     * 每天的小时段
     */
    public String hh;
    public String app_name;
    public String app_version;
    public String app_id;
    public String channel;
    public String session_id;
    public String imei;
    public String imsi;
    /**
     * This default is overwritten in the constructor by Constants.os.
     */
    public String os = "Android";
    public String os_version;

    public String brand;
    public String device_model;

    /**
     * 设备分辨率
     */
    public String resolution;
    public String school;
    public String carrier;
    public String network_type;
    /**
     * 记录收到的utdid
     */
    public String utdid;
    /**
     * 设备的IP地址
     */
    public String client_ip;
    public String reach_time;
    /**
     * 国家
     */
    public String country;
    /**
     * 省份
     */
    public String province;
    public String city;
    /**
     * 区，县等
     */
    public String district;
    public String longitude;
    public String latitude;
    /**
     * 消息创建时的本地时间戳
     */
    public String local_timestamp;
    /**
     * 消息创建时的本地时间，格式yyyy-MM-dd HH:mm:ss
     */
    public String local_time;
    /**
     * 事件ID
     */
    public String event_id;
    /**
     * 用户ID
     */
    public String user_id;
    /**
     * 用户呢称
     */
    public String user_nick;
    /**
     * PV或者自定的页面名称
     */
    public String page;
    /**
     * 业务属性1
     */
    public String arg1;
    /**
     * 业务属性2
     */
    public String arg2;
    /**
     * 业务属性3
     */
    public String arg3;
    /**
     * Json格式的自定义业务属性
     */
    public String args;

    /**
     * Calls ManService.getInstance, so creating a message before any init throws
     * IllegalStateException.
     */
    PushMessage() {
        // Locale.US keeps the digits ASCII on any device locale. A new formatter per message
        // avoids sharing SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        local_timestamp = String.valueOf(System.currentTimeMillis());
        // local_time is formatted from the same millisecond value as local_timestamp, so both
        // fields describe the same instant.
        local_time = formatter.format(Long.parseLong(local_timestamp));
        // Takes the long-lived user fields, not short_user_id or short_user_nick, so logout, which
        // clears only the short ones, leaves these values in later messages.
        this.user_id = ManService.getInstance().getConstants().user_id;
        this.user_nick = ManService.getInstance().getConstants().user_nick;
        this.imei = ManService.getInstance().getConstants().imei;
        this.imsi = ManService.getInstance().getConstants().imsi;
        this.os_version = ManService.getInstance().getConstants().os_version;
        this.os = ManService.getInstance().getConstants().os;
        this.session_id = ManService.getInstance().getConstants().session_id;
        this.access = ManService.getInstance().getConstants().access;
        this.access_subtype = ManService.getInstance().getConstants().access_subtype;
        this.app_id = ManService.getInstance().getConstants().app_id;
        this.app_name = ManService.getInstance().getConstants().app_name;
        this.app_version = ManService.getInstance().getConstants().app_version;
        this.brand = ManService.getInstance().getConstants().brand;
        this.carrier = ManService.getInstance().getConstants().carrier;
        this.device_model = ManService.getInstance().getConstants().device_model;
        this.resolution = ManService.getInstance().getConstants().resolution;
        this.network_type = ManService.getInstance().getConstants().network_type;
        this.channel = ManService.getInstance().getConstants().channel;
        this.client_ip = ManService.getInstance().getConstants().client_ip;
        this.app_version = ManService.getInstance().getConstants().app_version;
        this.utdid = ManService.getInstance().getConstants().utdid;
        this.country = ManService.getInstance().getConstants().country;
        this.province = ManService.getInstance().getConstants().province;
        this.city = ManService.getInstance().getConstants().city;
        this.district = ManService.getInstance().getConstants().district;
        this.latitude = ManService.getInstance().getConstants().latitude;
        this.longitude = ManService.getInstance().getConstants().longitude;
    }
}

/*
 * Routes push payloads by event name onto EventBus. CANCEL posts a CancelOrderEvent for a
 * non-empty deliveryCode. INTERCEPT builds a DeliveryInterceptEntiy and posts it at once when the
 * app is in the foreground, or else parks it in the static noticeMap. Parked events reach
 * subscribers only when sendCacheNotice is called, which posts them all and empties the map.
 */
package com.biz.app.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.biz.app.app.BizApplication;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.event.OrderInterceptEvent;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.util.GsonUtil;
import com.biz.util.Maps;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class PushHandle {
    //消息类型
    public static final String NAME_EVENT = "event";

    public static final String NAME_DELIVERY_ID = "deliveryCode";

    /**
     * Extra key whose value is a JSON object of string fields, parsed by forMap.
     */
    public static final String NAME_JSON = "json";
    /**
     * Holds intercept events that arrived while the app was in the background, until
     * sendCacheNotice posts them. Keyed by openType and deliveryCode, so only a later event for
     * the same delivery with the same openType replaces the earlier one.
     */
    public static Map<String,OrderInterceptEvent> noticeMap = Maps.newHashMap();

    public static void handleMessage(String event,Map<String,String> dataMap,int openType){

        // A null or empty payload drops the message, so even a CANCEL without json data is
        // ignored.
        if(dataMap==null||dataMap.isEmpty()){
            return;
        }

        // CANCEL needs a non-empty deliveryCode; event names other than CANCEL and INTERCEPT fall
        // through and do nothing.
        if("CANCEL".equals(event) && dataMap.containsKey(NAME_DELIVERY_ID)){
            String deliveryId = dataMap.get(NAME_DELIVERY_ID);
            if(!TextUtils.isEmpty(deliveryId)){
                EventBus.getDefault().post(new CancelOrderEvent(deliveryId));
            }

        }else if("INTERCEPT".equals(event)){
            // Each field is copied only if its key is present; absent keys leave that field unset.
            DeliveryInterceptEntiy deliveryEntity = new DeliveryInterceptEntiy();
            if(dataMap.containsKey("curAmount")){
                deliveryEntity.curAmount = dataMap.get("curAmount");
            }
            if(dataMap.containsKey("deliveryCode")){
                deliveryEntity.deliveryCode = dataMap.get("deliveryCode");
            }
            if(dataMap.containsKey("orderCode")){
                deliveryEntity.orderCode = dataMap.get("orderCode");
            }
            if (isAppInBackground(BizApplication.getAppContext())){
                // Key is openType plus deliveryCode, e.g. openType 0 and "D1" give "0:D1"; a
                // missing deliveryCode gives "0:null".
                noticeMap.put(openType + ":" + deliveryEntity.deliveryCode,new OrderInterceptEvent(deliveryEntity,openType));
            }else {
                EventBus.getDefault().post(new OrderInterceptEvent(deliveryEntity,openType));
            }
        }
    }

    public static Map<String,String> forMap(String json){
        // Exceptions from malformed JSON are not caught here; only a null parse result is turned
        // into an empty map.
        Map<String,String> map = GsonUtil.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        if(map==null){
            map = Maps.newHashMap();
        }
        return map;
    }

    // 判断APP是否处于前台还是后台
    public static boolean isAppInBackground(Context context) {
        // Starts as background and is cleared only on a positive match. Above API 20 it looks for
        // a foreground process whose package list contains this app; on older versions it compares
        // the package of the first running task's top activity.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] packageNames = appProcess.pkgList;
                    for (String packageName : packageNames) {
                        if (packageName.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            String packageName = runningTaskInfos.get(0).topActivity.getPackageName();
            if (packageName.equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    public static void sendCacheNotice() {
        if (!noticeMap.isEmpty()){
            // Posting follows the map's iteration order, which need not match arrival order; the
            // map is cleared only after every entry has been posted.
            for (Map.Entry<String,OrderInterceptEvent> entry : noticeMap.entrySet()){
                EventBus.getDefault().post(entry.getValue());
            }
            noticeMap.clear();
        }
    }
}

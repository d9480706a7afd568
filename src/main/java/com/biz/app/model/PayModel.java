/*
 * Wraps the payment calls for a delivery as RxJava Observables built through HttpRequest. Each one
 * is a POST tagged with the current user id and keyed by the order code. Most send fixed fields.
 * submitPosNotify instead parses a JSON notification into a map, adds the order code and posts the
 * whole map as the body.
 */
package com.biz.app.model;

import com.biz.app.R;
import com.biz.app.model.entity.QRCodeInfo;
import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.util.GsonUtil;
import com.biz.util.Maps;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.Map;

public class PayModel {
    /**
     * Parses into the raw ResponseJson type, so data has no declared type here.
     */
    public static Observable<ResponseJson> scanPay(String orderCode, String code, int payType) {
        return HttpRequest.<ResponseJson>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_pay_scan_pay)
                .addBody("deliveryCode", orderCode)
                .addBody("authCode", code)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson>() {
                }.getType())
                .requestPI();
    }

    /**
     * Sends payType in the body next to the delivery code. The result is parsed into QRCodeInfo.
     */
    public static Observable<ResponseJson<QRCodeInfo>> qrCode(String orderCode, int payType) {
        return HttpRequest.<ResponseJson<QRCodeInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_pay_native_pay)
                .addBody("deliveryCode", orderCode)
                .addBody("payType", payType)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<QRCodeInfo>>() {
                }.getType())
                .requestPI();
    }

    public static Observable<ResponseJson<Object>> payResult(String orderCode) {
        return HttpRequest.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_pay_get_pay_result)
                .addBody("deliveryCode", orderCode)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Sends the code under orderCode rather than deliveryCode.
     */
    public static Observable<ResponseJson<String>> queryPosStatus(String orderCode) {
        return HttpRequest.<ResponseJson<String>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_pos_query_status)
                .addBody("orderCode", orderCode)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<String>>() {
                }.getType())
                .requestPI();
    }

    public static Observable<ResponseJson<String>> submitPosNotify(String notify, String orderCode) {
        Map<String, String> map = null;
        try {
            // Any parse exception is caught and replaced by an empty map, so a malformed notify
            // still produces a request carrying just orderCode.
            map = GsonUtil.fromJson(notify, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception ex) {
            map = Maps.newHashMap();
        }
        // GsonUtil.fromJson gives null rather than throwing for empty or unparsable text.
        if (map == null) {
            map = Maps.newHashMap();
        }
        // put replaces any orderCode already in the notification, so the parameter wins. For
        // example, notify with orderCode A and status 1, called with orderCode B, posts a map
        // holding orderCode B and status 1.
        map.put("orderCode", orderCode);
        return HttpRequest.<ResponseJson<String>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_pos_pay_notify)
                .addBody(GsonUtil.toJson(map))
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<String>>() {
                }.getType())
                .requestPI();
    }
}

/*
 * Wraps each delivery-order server call as an RxJava Observable built through
 * HttpRequest.builder(). Each call therefore gets HTTPS, resource timeouts and the response-code
 * handling done there. Every call except distance is a POST to a resource URL, tagged with the
 * current user id from UserModel and given the Gson type to parse into. cancel, confirmArrive,
 * accept and finish ask UserModel to refresh the user's orders after an OK response, and
 * myOrderList stores its list in UserModel. The other calls return the parsed response unchanged.
 */
package com.biz.app.model;

import com.alibaba.fastjson.JSONObject;
import com.biz.app.R;
import com.biz.app.app.BizApplication;
import com.biz.app.model.entity.DeliverieEntity;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.FinishOrderInfo;
import com.biz.app.model.entity.HttpPageEntity;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.OrderHisSearchInfo;
import com.biz.app.model.entity.OrderListInfo;
import com.biz.app.model.entity.RelativeVirtualMobileInfo;
import com.biz.app.model.entity.TicjetApplySuccEntity;
import com.biz.app.model.entity.TicjetRecordEntity;
import com.biz.app.ui.home.my.DistanceDurationEntity;
import com.biz.app.ui.home.my.ResponseBaiduJson;
import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.util.Lists;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.List;

public class OrderModel {

    /**
     * Takes no parameters besides the user id. On an OK response it hands the whole list to
     * UserModel before emitting the response.
     */
    public static Observable<ResponseJson<List<OrderDetailInfo>>> myOrderList() {
        return HttpRequest.<ResponseJson<List<OrderDetailInfo>>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_my_order_list)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<List<OrderDetailInfo>>>() {
                }.getType())
                .requestPI().map(responseJson -> {
                    if (responseJson.isOk()) {
                        UserModel.getInstance().setMyOrderList(responseJson.data);
                    }
                    return responseJson;
                });
    }

    /**
     * The search criteria go in as one JSON body from info.toJson(), so a null info throws
     * NullPointerException when the call is built.
     */
    public static Observable<ResponseJson<OrderListInfo>> hisOrderList(OrderHisSearchInfo info) {
        return HttpRequest.<ResponseJson<OrderListInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_his)
                .addBody(info.toJson())
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<OrderListInfo>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Sends the code under deliveryCode, like most calls here. call and searchOrderList use
     * orderCode instead.
     */
    public static Observable<ResponseJson<OrderDetailInfo>> detail(String orderCode) {
        return HttpRequest.<ResponseJson<OrderDetailInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_detail_with_pay)
                .addBody("deliveryCode", orderCode)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<OrderDetailInfo>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Longitude and latitude are read from UserModel at the moment this method is called, because
     * addBody's arguments are evaluated while the request is being built.
     */
    public static Observable<ResponseJson<Object>> cancel(String orderCode) {
        return HttpRequest.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_cancel)
                .addBody("deliveryCode", orderCode)
                .addBody("longitude", UserModel.getInstance().getUserLon())
                .addBody("latitude", UserModel.getInstance().getUserLat())
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI().map(responseJson -> {
                    // Refreshes the user's orders only after an OK result, so a failed cancel
                    // triggers no refresh.
                    if (responseJson.isOk()) {
                        UserModel.getInstance().updateMyUserOrder();
                    }
                    return responseJson;
                });
    }

    /**
     * This request sends the code under the key orderCode, not deliveryCode.
     */
    public static Observable<ResponseJson<RelativeVirtualMobileInfo>> call(String orderCode) {
        return HttpRequest.<ResponseJson<RelativeVirtualMobileInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_voice_center_call)
                .addBody("orderCode", orderCode)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<RelativeVirtualMobileInfo>>() {
                }.getType())
                .requestPI();
    }

    /**
     * The image list goes into the body as a single pics field, alongside the remark and the
     * current coordinates.
     */
    public static Observable<ResponseJson<Object>> confirmArrive(String orderCode, String remark, List<String> images) {
        return HttpRequest.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_arrive)
                .addBody("deliveryCode", orderCode)
                .addBody("remark", remark)
                .addBody("pics", images)
                .addBody("longitude", UserModel.getInstance().getUserLon())
                .addBody("latitude", UserModel.getInstance().getUserLat())
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI().map(responseJson -> {
                    if (responseJson.isOk()) {
                        UserModel.getInstance().updateMyUserOrder();
                    }
                    return responseJson;
                });
    }

    /**
     * Sends several deliveries in one deliveries field. Unlike accept and the other state changes,
     * it does not refresh UserModel's orders afterwards.
     */
    public static Observable<ResponseJson<Object>> start(List<DeliverieEntity> deliveries) {
        return HttpRequest.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_start)
                .addBody("deliveries", deliveries)
                .addBody("longitude", UserModel.getInstance().getUserLon())
                .addBody("latitude", UserModel.getInstance().getUserLat())
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Reads the api_track_head string and passes it to headUrl as a one-element list. The caller's
     * JSON string is sent unchanged as the body.
     */
    public static Observable<ResponseJson<Object>> trackReport(String json) {
        String head = BizApplication.getAppContext().getString(R.string.api_track_head);
        return HttpRequest.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_track_report)
                .headUrl(Lists.newArrayList(new String[]{head}))
                .addBody(json)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI();
    }

    /**
     * The only GET here and the only call with no user id. The caller's URL is used with
     * isAddUrlPara(false), and the response is parsed as ResponseBaiduJson.
     */
    public static Observable<ResponseBaiduJson<List<DistanceDurationEntity>>> distance(String url) {
        return HttpRequest.<ResponseBaiduJson<List<DistanceDurationEntity>>>builder()
                .restMethod(RestMethodEnum.GET)
                .isAddUrlPara(false)
                .url(url)
                .setToJsonType(new TypeToken<ResponseBaiduJson<List<DistanceDurationEntity>>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Same body as cancel, the code plus current coordinates. An OK result refreshes the user's
     * orders.
     */
    public static Observable<ResponseJson<Object>> accept(String orderCode) {
        return HttpRequest.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_accept)
                .addBody("deliveryCode", orderCode)
                .addBody("longitude", UserModel.getInstance().getUserLon())
                .addBody("latitude", UserModel.getInstance().getUserLat())
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI().map(responseJson -> {
                    if (responseJson.isOk()) {
                        UserModel.getInstance().updateMyUserOrder();
                    }
                    return responseJson;
                });
    }

    /**
     * Pages by a lastFlag string plus pageSize rather than by a page index as ticketRecord does.
     */
    public static Observable<ResponseJson<HttpPageEntity<OrderDetailInfo>>> immediateOrderList(String lastFlag, int pageSize) {
        return HttpRequest.<ResponseJson<HttpPageEntity<OrderDetailInfo>>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_get_immediate_waiting_delivery)
                .userId(UserModel.getInstance().getUserId())
                .addBody("lastFlag", lastFlag)
                .addBody("pageSize", pageSize)
                .setToJsonType(new TypeToken<ResponseJson<HttpPageEntity<OrderDetailInfo>>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Same body and paging as immediateOrderList, sent to a different URL.
     */
    public static Observable<ResponseJson<HttpPageEntity<OrderDetailInfo>>> normalOrderList(String lastFlag, int pageSize) {
        return HttpRequest.<ResponseJson<HttpPageEntity<OrderDetailInfo>>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_get_normal_waiting_delivery)
                .userId(UserModel.getInstance().getUserId())
                .addBody("lastFlag", lastFlag)
                .addBody("pageSize", pageSize)
                .setToJsonType(new TypeToken<ResponseJson<HttpPageEntity<OrderDetailInfo>>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Adds an orderCode filter on top of the same lastFlag and pageSize paging.
     */
    public static Observable<ResponseJson<HttpPageEntity<OrderDetailInfo>>> searchOrderList(String orderCode, String lastFlag, int pageSize) {
        return HttpRequest.<ResponseJson<HttpPageEntity<OrderDetailInfo>>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_search)
                .userId(UserModel.getInstance().getUserId())
                .addBody("orderCode", orderCode)
                .addBody("lastFlag", lastFlag)
                .addBody("pageSize", pageSize)
                .setToJsonType(new TypeToken<ResponseJson<HttpPageEntity<OrderDetailInfo>>>() {
                }.getType())
                .requestPI();
    }

    /**
     * The whole finish form goes in as info's JSON. An OK result refreshes the user's orders, as
     * the other state changes do.
     */
    public static Observable<ResponseJson<Object>> finish(final FinishOrderInfo info) {
        return HttpRequest.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_finish)
                .addBody(info.toJson())
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI().map(responseJson -> {
                    if (responseJson.isOk()) {
                        UserModel.getInstance().updateMyUserOrder();
                    }
                    return responseJson;
                });
    }

    /**
     * The code list is converted with fastjson's JSONObject.toJSON before addBody, whereas
     * confirmArrive passes its image list as a plain List.
     */
    public static Observable<ResponseJson<List<DeliveryInterceptEntiy>>> queryInterceptStatus(List<String> orderCodes) {
        return HttpRequest.<ResponseJson<List<DeliveryInterceptEntiy>>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_arrive_query_intercept_status)
                .addBody("deliveryCodes", JSONObject.toJSON(orderCodes))
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<List<DeliveryInterceptEntiy>>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Sends an ID card number together with the delivery code. The response data is parsed only as
     * Object.
     */
    public static Observable<ResponseJson<Object>> authIdentity(String orderCode, String cardId) {
        return HttpRequest.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_authIdentity)
                .addBody("deliveryCode", orderCode)
                .addBody("idCard", cardId)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI();
    }

    /**
     * interceptStatus is sent as the int status field, and the result data is parsed as a String.
     */
    public static Observable<ResponseJson<String>> updateIntercept(String orderCode, int interceptStatus) {
        return HttpRequest.<ResponseJson<String>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_delivery_arrive_update_intercept)
                .addBody("deliverCode", orderCode)
                .addBody("status", interceptStatus)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<String>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Sends only the delivery code. The success data is parsed into TicjetApplySuccEntity.
     */
    public static Observable<ResponseJson<TicjetApplySuccEntity>> ticketApply(String orderCode) {
        return HttpRequest.<ResponseJson<TicjetApplySuccEntity>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_ticket_apply)
                .addBody("deliveryCode", orderCode)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<TicjetApplySuccEntity>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Pages with a numbered page plus pageSize, unlike the lastFlag order lists above.
     */
    public static Observable<ResponseJson<List<TicjetRecordEntity>>> ticketRecord(int page, int pageSize) {
        return HttpRequest.<ResponseJson<List<TicjetRecordEntity>>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_ticket_record)
                .addBody("page", page)
                .addBody("pageSize", pageSize)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<List<TicjetRecordEntity>>>() {
                }.getType())
                .requestPI();
    }
}

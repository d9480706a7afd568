package com.biz.app.ui.order;

import com.biz.app.model.OrderModel;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.base.BaseViewModel;
import com.biz.http.HttpErrorException;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Sends delivery intercept queries and updates through OrderModel and unwraps each reply. Each
 * request is mapped so that a response whose isOk() is false is thrown as an HttpErrorException
 * carrying that response. Otherwise its data field goes to the caller's Consumer through
 * submitRequestThrowError.
 */
public class BaseOrderInterceptViewModel extends BaseViewModel {

    public BaseOrderInterceptViewModel(Object tag) {
        super(tag);
    }

    /**
     * 查询拦截状态
     * @param deliveryCodes
     * @param callback
     */
    public void queryInterceptStatus(List<String> deliveryCodes, Consumer<List<DeliveryInterceptEntiy>> callback) {
       // Throwing inside map turns a failed reply into an error of the stream, so callback
       // receives data only from replies where isOk() is true.
       submitRequestThrowError(OrderModel.queryInterceptStatus(deliveryCodes)
               .map(json -> {
                   if (!json.isOk()) {
                       throw new HttpErrorException(json);
                   }
                   return json.data;
               }), callback);
    }

    /**
     * 改变拦截状态
     * @param deliveryCode
     * @param callback
     */
    public void updateIntercept(String deliveryCode,boolean isIntercept, Consumer<String> callback) {
        // The flag picks one of the two DeliveryInterceptEntiy status codes sent with the delivery
        // code.
        int interceptStatus = isIntercept ? DeliveryInterceptEntiy.DELIVERY_INTERCEPT_FALSE : DeliveryInterceptEntiy.DELIVERY_INTERCEPT_SUCCESS;

        submitRequestThrowError(OrderModel.updateIntercept(deliveryCode, interceptStatus)
                .map(json -> {
                    if (!json.isOk()) {
                        throw new HttpErrorException(json);
                    }
                    return json.data;
                }), callback);
    }
}

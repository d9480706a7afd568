/*
 * Drives the user's order screen on top of OrderModel: it loads the order list, starts deliveries,
 * uploads stored track points, relays route observables and fetches distances from a start point
 * to each receiver. Each method builds an Observable and hands it to the inherited submitRequest
 * helpers, which pass results to the caller's consumer. Failures go either to the inherited error
 * stream or, where the caller supplies one, to its error consumer.
 */
package com.biz.app.ui.home.my;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.biz.app.map.overlayutil.DeliveryBikingRouteOverlayNew;
import com.biz.app.model.OrderModel;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.DeliverieEntity;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.TrackDetailVo;
import com.biz.app.model.entity.TrackReqVo;
import com.biz.app.ui.order.BaseOrderInterceptViewModel;
import com.biz.app.ui.order.OrderTrackLogicManager;
import com.biz.base.RestErrorInfo;
import com.biz.http.HttpErrorException;
import com.biz.http.ResponseJson;
import com.biz.util.GsonUtil;
import com.biz.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class MyOrderViewModel extends BaseOrderInterceptViewModel {
    /**
     * Read once from the launching activity's KEY_BOOLEAN intent extra. It stays false when there
     * is no activity or the extra is absent.
     */
    private boolean isNeedTrackSort = false;

    public MyOrderViewModel(Object object) {
        super(object);
        if (null != getActivity()) {
            isNeedTrackSort = getActivity().getIntent().getBooleanExtra("KEY_BOOLEAN", false);
        }
    }

    public void request(Consumer<List<OrderDetailInfo>> consumer) {
        // A response that is not OK becomes an error on the error stream, so consumer only ever
        // receives data from successful responses.
        submitRequest(OrderModel.myOrderList(), (ResponseJson<List<OrderDetailInfo>> json) -> {
            if (json.isOk()) {
                Observable.just(json.data).subscribe(consumer);
            } else {
                error.onNext(new RestErrorInfo(json));
            }
        }, e -> {
            error.onNext(getError(e));
        });
    }

    /***
     * 开始配  单次
     * @param consumer
     * @param consumerIntercept
     */
    public void startSingleSubmit(Consumer<Boolean> consumer, Consumer<DeliveryInterceptEntiy> consumerIntercept, List<OrderDetailInfo> list) {
        // A null list goes to the error stream and no request is made. An empty list is not
        // rejected here.
        if (list == null) {
            error.onNext(getError(new Throwable("参数错误")));
            return;
        }

        List<DeliverieEntity> deliveries  = OrderTrackLogicManager.getInstance().getDeliveries(list);
        // Maps each response to a Boolean: true on success, and false after consumerIntercept is
        // called with null when the code is 8019. Any other failure is thrown as
        // HttpErrorException, so the stream fails instead of emitting a value.
        Observable<Boolean> startOrders = OrderModel.start(deliveries).map(json -> {
            if (json.isOk()) {
                return true;
            } else {
                // 8019
                if (json.code == 8019) {
                    consumerIntercept.accept(null);
                    return false;
                }
                throw new HttpErrorException(json);
            }
        });
        submitRequestThrowError(startOrders, consumer);
    }
    /***
     * 开始配 批量
     * @param consumerIntercept
     * @param consumer
     */
    public void startBatchSubmit(Consumer<DeliveryInterceptEntiy> consumerIntercept, Consumer<Boolean> consumer, List<OrderDetailInfo> list) {
        // Same request and response handling as startSingleSubmit; only the order of the two
        // consumer parameters differs.
        if (list == null) {
            error.onNext(getError(new Throwable("参数错误")));
            return;
        }

        List<DeliverieEntity> deliveries  = OrderTrackLogicManager.getInstance().getDeliveries(list);
        Observable<Boolean> startOrders = OrderModel.start(deliveries).map(json -> {
            if (json.isOk()) {
                return true;
            } else {
                // 8019
                if (json.code == 8019) {
                    consumerIntercept.accept(null);
                    return false;
                }
                throw new HttpErrorException(json);
            }
        });
        submitRequestThrowError(startOrders, consumer);
    }

    /**
     * 跟踪上报
     *
     * @param consumer
     */
    public void trackReport(Consumer<Boolean> consumer, Consumer<Throwable> throwableConsumer) {
        List<TrackDetailVo> trackDetailVos = UserModel.getInstance().getTracks();
        // Only a null track list is rejected; an empty one is still reported.
        if (trackDetailVos == null) {
            error.onNext(getError(new Throwable("参数错误")));
            return;
        }
        TrackReqVo trackReqVo = new TrackReqVo();
        trackReqVo.orderCodes = OrderTrackLogicManager.getInstance().getOrderIds();
        trackReqVo.trackDetails = trackDetailVos;
        // The request body is a JSON string of the order codes and the stored track details.
        Observable<Boolean> observable = OrderModel.trackReport(GsonUtil.toJson(trackReqVo)).map(json -> {
            LogUtil.print(GsonUtil.toJson(json));
            // This check uses isOk200 rather than isOk. Stored tracks are cleared only after it
            // passes, so a failed upload leaves them in UserModel.
            if (json.isOk200()) {
                UserModel.getInstance().clearTrackInfo();
                return true;
            } else {
                throw new HttpErrorException(json);
            }
        });
        submitRequest(observable, consumer, throwableConsumer);
    }

    /**
     * 获取骑行距离线路
     *
     * @param consumer
     * @param throwableConsumer
     */
    public void bikingRouteResult(Observable<RouteLine> routeLineObservable, Consumer<RouteLine> consumer, Consumer<Throwable> throwableConsumer) {
        // Only subscribes through the shared helper; the caller builds the route observable.
        submitRequest(routeLineObservable, consumer, throwableConsumer);
    }

    /**
     * 显示到地图上
     *
     * @param consumer
     * @param throwableConsumer
     */
    public void bikingRoute(Observable<DeliveryBikingRouteOverlayNew> bikingRouteOverlay, Consumer<DeliveryBikingRouteOverlayNew> consumer, Consumer<Throwable> throwableConsumer) {
        submitRequest(bikingRouteOverlay, consumer, throwableConsumer);
    }

    /**
     * Builds the URL with latLng as the single origin and the receiver points of the given orders
     * as destinations.
     */
    public void requestDistance(Consumer<List<DistanceDurationEntity>> consumerDistance, Consumer<Throwable> consumerError,LatLng latLng,List<OrderDetailInfo> orderDetailInfoList){
        String urlStartLag = DistanceComputeUtil.getStartLagLog(latLng.latitude,latLng.longitude);
        String urlOrderLag = DistanceComputeUtil.getLagLog(orderDetailInfoList);

        String url = DistanceComputeUtil.batchDistance(urlStartLag,urlOrderLag);

        submitRequest(OrderModel.distance(url),json -> {
            if (json.isOk()) {
                // A null or empty result counts as a failure. consumerError, if present, gets a
                // plain Throwable, just as it does for a response that is not OK.
                if (null !=json.result && json.result.size()>0){
                    Observable.just(json.result).subscribe(consumerDistance);
                }else {
                    if (consumerError != null) {
                        consumerError.accept(new Throwable());
                    }
                }
            } else {
                if (consumerError != null) {
                    consumerError.accept(new Throwable());
                }
            }
        },consumerError);
    }



    public boolean isExecOrder() {
        return UserModel.getInstance().isExecOrder();
    }


}

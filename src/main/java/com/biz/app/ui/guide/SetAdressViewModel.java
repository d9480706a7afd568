/*
 * Thin view model whose four methods each hand a route observable and its two callbacks to
 * submitRequest of BaseViewModel.
 */
package com.biz.app.ui.guide;

import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;
import com.biz.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * View model of SetAddressActivity: runs the route-result observables it builds.
 */
public class SetAdressViewModel extends BaseViewModel {

    /**
     * The activity is passed straight to BaseViewModel.
     */
    public SetAdressViewModel(Object activity) {
        super(activity);
    }

    /**
     * 超出范围时的直线覆盖物
     */
    public void routeResultRange(Observable<List<OverlayOptions>> observable, Consumer<List<OverlayOptions>> consumer, Consumer<Throwable> throwableConsumer) {
        // Forwards the list of overlay options as it is; this method and the three below differ
        // only in their names and the observable's element type.
        submitRequest(observable, consumer, throwableConsumer);
    }

    /**
     * 步行线路
     */
    public void walkingRouteResult(Observable<RouteLine> routeLineObservable, Consumer<RouteLine> consumer, Consumer<Throwable> throwableConsumer) {
        // Walking, driving and biking all use the same forwarding, so they behave alike here.
        submitRequest(routeLineObservable, consumer, throwableConsumer);
    }

    /**
     * 驾车线路
     */
    public void drivingRouteResult(Observable<RouteLine> routeLineObservable, Consumer<RouteLine> consumer, Consumer<Throwable> throwableConsumer) {
        submitRequest(routeLineObservable, consumer, throwableConsumer);
    }

    /**
     * 骑行线路
     */
    public void bikingRouteResult(Observable<RouteLine> routeLineObservable, Consumer<RouteLine> consumer, Consumer<Throwable> throwableConsumer) {
        submitRequest(routeLineObservable, consumer, throwableConsumer);
    }
}

/*
 * Shows the signed-in courier's own delivery order list, with a count line and bottom button that
 * lead either to order tracking or to a single confirmed submit, and reports device location while
 * the user is in exec-order mode. lazyLoad registers listChange with UserModel and calls refresh,
 * which calls request; mViewModel.request returns the list, and the exec-order flag decides
 * whether tracking, PlayService and Baidu track reporting start or are all stopped. Order events
 * and a RESULT_OK from request code 1030 trigger refresh again. onReceiveLocation drops fixes
 * under 1 m from the last accepted one, stores the point in UserModel and asks mViewModel to
 * report it.
 */
package com.biz.app.ui.home.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.biz.app.R;
import com.biz.app.alarm.PlayService;
import com.biz.app.app.BizApplication;
import com.biz.app.event.CancelOrderEvent;
import com.biz.app.event.MyOrderUpdateEvent;
import com.biz.app.event.UpdateOrderEvent;
import com.biz.app.map.LocationHelper;
import com.biz.app.map.QueryLocUtil;
import com.biz.app.model.UserModel;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.TrackDetailVo;
import com.biz.app.ui.home.BaseOrderListFragment;
import com.biz.app.ui.home.MainActivity;
import com.biz.app.ui.order.OrderTrackFragment;
import com.biz.app.ui.order.OrderTrackLogicManager;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.LogUtil;
import com.biz.util.RxUtil;
import com.biz.util.Utils;
import com.biz.widget.Toolbar;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

//我的订单，执行单列表

public class OrderDeliveryOrderListFragment extends BaseOrderListFragment implements BDLocationListener {


    private Toolbar mToolbar;
    private TextView textCount;
    private TextView btn;
    private LinearLayout btnLayout;
    /**
     * Created lazily in startService and nulled in stopService, so stopService acts only after a
     * start.
     */
    private Intent playService;

    /**
     * Built in onViewCreated and again on demand in the confirm dialog, because onPause releases
     * and nulls it.
     */
    QueryLocUtil queryLoc;
    /**
     * Checked by startTrackLocation; no shown code sets it to false.
     */
    private boolean isOpen = true;
    /**
     * Last fix that passed the movement filter; later fixes are measured from here, not from the
     * previous raw fix.
     */
    private BDLocation lastBDLocation;
    /**
     * Non-null while tracking runs; stopTrackLocation nulls it so the next start builds a new
     * helper.
     */
    private LocationHelper locationHelper;
    MyOrderViewModel mViewModel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created in onAttach so the view model exists before onViewCreated, lazyLoad or any event
        // handler calls request.
        mViewModel = new MyOrderViewModel(this);
        initViewModel(mViewModel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_layout_with_button, container, false);
        // The outer layout must contain R.id.layout and R.id.frame_holder, which receive the
        // toolbar layout and the recycler layout.
        inflater.inflate(R.layout.activity_with_toolbar_layout, getView(view, R.id.layout));
        inflater.inflate(R.layout.activity_vertical_recyclerview, getView(view, R.id.frame_holder));
        return view;
    }

    //配送跟踪
    public void setTextCount(int size) {

        //根据当前状态控制
        bindUi(Observable.just(size > 0 && !UserModel.getInstance().isExecOrder()), RxUtil.enabled(btn));
        bindUi(RxUtil.click(btn), v -> {
            if (adapter == null) return;
            // With more than one order the whole list goes to OrderTrackFragment under request
            // code 1030, which onActivityResult watches; otherwise a confirm dialog starts a
            // single submit.
            if (adapter.getItemCount() > 1) {
                IntentBuilder.Builder()
                        .putExtra("KEY_LIST", adapter.getList())
                        .startParentActivity(getActivity(), OrderTrackFragment.class, true, 1030);
            } else {
                //record 上报
                TipsDialogFragment.newInstance(getString(R.string.dialog_title_take_send), getString(R.string.btn_confirm)).
                        setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
                            @Override
                            public void onRightClick(View view, TipsDialogFragment.TipsContent content) {
                                setProgressVisible(true);
                                // queryLoc is null after onPause, so it is rebuilt before use.
                                if (queryLoc == null) queryLoc = new QueryLocUtil(getContext());
                                // The submit runs only if the location query reports success;
                                // otherwise an error message is shown.
                                queryLoc.queryLoc((boolean isQueryLoc) -> {
                                    if (isQueryLoc) {
                                        mViewModel.startSingleSubmit(suc -> {
                                            setProgressVisible(false);
                                            if (suc) request();
                                        }, error -> {
                                            // On submit failure the delivery codes of every listed
                                            // order are sent to the intercept check; each
                                            // intercepted entry shows a tips dialog, and a null or
                                            // empty reply reloads the list instead.
                                            List<String> deliveryCodes = Lists.newArrayList();
                                            for (OrderDetailInfo orderDetailInfo : adapter.getList()) {
                                                deliveryCodes.add(orderDetailInfo.deliveryCode);
                                            }
                                            mViewModel.queryInterceptStatus(deliveryCodes, (List<DeliveryInterceptEntiy> list) -> {
                                                if (list != null && list.size() > 0) {
                                                    for (DeliveryInterceptEntiy entiy : list) {
                                                        if (entiy.isIntercept()) showInterceptTipsCloseBtn(entiy);
                                                    }
                                                } else {
                                                    request();
                                                }
                                            });
                                        }, adapter.getList());
                                    } else {
                                        error(getString(R.string.text_error_query_loc));
                                    }
                                });
                            }

                            @Override
                            public void onLeftClick(View view, TipsDialogFragment.TipsContent content) {

                            }
                        }).showDialogFragment(getChildFragmentManager());
            }
        });
        // Only the label is wrapped in the grey font tag, so the count keeps the default text
        // colour.
        String str = "<font color='#666666'>" + getString(R.string.text_order_count) + "</font>" + size;
        textCount.setText(Html.fromHtml(str));
    }

    //查看待执行单
    public void setMenuView() {
        // The menu is cleared in both branches, so each call rebuilds it; the track menu appears
        // only in exec-order mode with at least one order.
        if (!UserModel.getInstance().isExecOrder() || adapter == null || adapter.getItemCount() < 1) {
            mToolbar.getMenu().clear();
        } else {
            mToolbar.getMenu().clear();
            mToolbar.inflateMenu(R.menu.track);
            mToolbar.setOnMenuItemClickListener(item -> {
                //我来上报
                IntentBuilder.Builder()
                        .putExtra("KEY_LIST", adapter.getList())
                        .startParentActivity(getActivity(), OrderTrackFragment.class, true, 1030);
                // Returning false reports the menu click as not consumed.
                return false;
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = findViewById(view, R.id.toolbar);
        mToolbar.setNavigationIcon(null);
        mToolbar.setTitleTextColor(getColor(R.color.color_white));
        mToolbar.setTextDrawableLeft(R.drawable.ic_location);
        mToolbar.setTitle(UserModel.getInstance().getTitle());

        textCount = findViewById(view, R.id.text_price);
        btn = findViewById(view, R.id.btn);
        btnLayout = findViewById(view, R.id.layout_btn);
        btn.setText(R.string.btn_now_go);
        queryLoc = new QueryLocUtil(getContext());
        // Starting at 0 keeps the button disabled until the first list arrives.
        setTextCount(0);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) btnLayout.getLayoutParams();
        // The bottom bar is fixed at 42 dp, and the button gets layout weight 2 inside it.
        linearLayoutParams.height = Utils.dip2px(42);
        btnLayout.setLayoutParams(linearLayoutParams);
        LinearLayout.LayoutParams linearLayoutBtnParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
        linearLayoutBtnParams.weight = 2;
        btn.setLayoutParams(linearLayoutBtnParams);
        adapter.setMyOrderList(true);
        //下拉刷新
        mSuperRecyclerView.setRefreshListener(() -> request());
    }

    /**
     * The progress overlay shown here is hidden by setDeliveryData, by the non-exec branch of
     * request, or by error.
     */
    private void refresh() {
        setProgressVisible(true);
        request();
    }

    /**
     * Held in a field so the same instance added in lazyLoad can be removed in onDestroyView.
     */
    private Consumer<List<OrderDetailInfo>> listChange = (List<OrderDetailInfo> list) -> {
        setDeliveryData(list);
    };

    final void request() {
        // The exec-order flag is read when the reply arrives, not when the request is sent.
        mViewModel.request(list -> {
            if (UserModel.getInstance().isExecOrder()) {
                setDeliveryData(list);
                OrderTrackLogicManager.getInstance().reportBaiduTrackEyes(list);
                // A null list counts as size 0, so PlayService is not started.
                startService(list != null ? list.size() : 0);
                startTrackLocation();
            } else {
                // Outside exec-order mode the reply is not put in the adapter; tracking, the
                // stored track history and PlayService are all stopped.
                stopTrackLocation();
                //清空历史记录
                UserModel.getInstance().clearTrackInfo();
                stopService();
                setProgressVisible(false);
                setMenuView();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1030 is the request code used when opening OrderTrackFragment.
        if (requestCode == 1030 && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field here makes the dialog handler create a fresh QueryLocUtil after
        // resume.
        if (queryLoc != null) {
            queryLoc.onDestroyView();
            queryLoc = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (queryLoc != null) queryLoc.onDestroyView();
        super.onDestroyView();
        //outSide list change refresh
        UserModel.getInstance().removeOrderListChange(listChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location tracking stops only in onDestroy, so it keeps running after the view is
        // destroyed.
        stopTrackLocation();
    }

    /**
     * 开始定位
     */
    private void startTrackLocation() {
        if (!isOpen) {
            return;
        }
        // The first call builds the helper with the application context and this fragment as
        // listener; later calls call start on the existing helper.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(BizApplication.getAppContext().getApplicationContext(),
                    this, true);
        } else {
            locationHelper.start();
        }
    }

    /**
     * 结束定位
     */
    private void stopTrackLocation() {
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper = null;
        }
    }

    // 更新订单
    public void onEventMainThread(UpdateOrderEvent event) {
        if (event != null) {
            // Any non-null update event triggers a reload with the progress overlay.
            refresh();
        }
    }

    // 取消订单
    public void onEventMainThread(CancelOrderEvent event) {
        // A cancel event triggers a reload only when it carries a delivery id.
        if (event != null && !TextUtils.isEmpty(event.deliveryId)) {
            refresh();
        }
    }

    //待执行单
    public void onEventMainThread(MyOrderUpdateEvent event) {
        if (adapter == null) return;
        List<OrderDetailInfo> list = UserModel.getInstance().getMyOrderList();
        // With more than one stored order only the MainActivity tips flag is set and the list is
        // not shown; with zero or one order the flag is cleared and the stored list is shown
        // directly.
        if (list.size() > 1) {
            MainActivity.isTips = true;
        } else {
            MainActivity.isTips = false;
            setDeliveryData(list);
        }
    }

    @Override
    public void error(String error) {
        // Hides the progress overlay, passes the message to the host activity and ends any
        // pull-to-refresh.
        setProgressVisible(false);
        getBaseActivity().error(error);
        mSuperRecyclerView.refreshComplete();
    }

    @Override
    public void lazyLoad() {
        setProgressVisible(true);
        //outSide list change refresh
        UserModel.getInstance().addOrderListChange(listChange);
        refresh();
        setHasLoaded(true);
    }

    /**
     * @param data 数据
     */
    public void setDeliveryData(List<OrderDetailInfo> data) {
        if (adapter != null)
            adapter.setList(data);
        // The count, progress and menu are updated even when adapter is null, so data must not be
        // null.
        setTextCount(data.size());
        setProgressVisible(false);
        setMenuView();
    }

    public void startService(int size) {
        // PlayService is started only when at least one order exists; the same Intent is reused
        // for later starts.
        if (size > 0) {
            if (playService == null) {
                playService = new Intent(getContext(), PlayService.class);
            }
            getActivity().startService(playService);
        }
    }

    public void stopService() {
        if (playService != null) {
            getActivity().stopService(playService);
            playService = null;
        }
    }

    /**
     * 接受新当前定位
     *
     * @param location
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) return;
        if (!UserModel.getInstance().isLogin()) { //已退出或者未登录
            return;
        }

        // The first fix is always accepted; each later fix must be at least 1 m from
        // lastBDLocation, so 0.6 m returns early and exactly 1.0 m passes.
        if (lastBDLocation != null) {
            double startDistance = 0;
            if (lastBDLocation != null) {
                startDistance = DistanceUtil
                        .getDistance(new LatLng(lastBDLocation.getLatitude(),
                                        lastBDLocation.getLongitude()),
                                new LatLng(location.getLatitude(), location.getLongitude()));
            }
            if (startDistance < 1) {// 位置上报 必须超过1m
                return;
            }
        }

        // The accepted fix becomes a one-entry list with latitude, longitude and altitude as
        // strings and the current time in milliseconds.
        List<TrackDetailVo> trackDetailVoList = Lists.newArrayList();
        TrackDetailVo track = new TrackDetailVo();
        track.latitude = String.valueOf(location.getLatitude());
        track.longitude = String.valueOf(location.getLongitude());
        track.altitude = String.valueOf(location.getAltitude());
        track.timestamp = System.currentTimeMillis();
        trackDetailVoList.add(track);
        //UserModel 临时记录用户位置
        UserModel.getInstance().setTrackInfo(trackDetailVoList);
        // lastBDLocation moves only on accepted fixes, so small steps add up until the 1 m
        // threshold is crossed.
        lastBDLocation = location;
        // Report success and failure are only logged.
        mViewModel.trackReport(s ->
                        LogUtil.print("getLongitude-suc"),
                t -> LogUtil.print("getLongitude-filed" + t.getMessage()));
    }

    @Override
    protected void operationDelivery(DeliveryInterceptEntiy entiy, boolean isDelete) {
        setProgressVisible(true);
        // After the intercept update the list reloads only when isDelete is false.
        mViewModel.updateIntercept(entiy.deliveryCode, isDelete, suc -> {
            setProgressVisible(false);
            //如果关闭刷新
            if (!isDelete) {
                refresh();
            }
        });
    }

    @Override
    protected void operationHaveKnown(DeliveryInterceptEntiy entiy) {
    }
}

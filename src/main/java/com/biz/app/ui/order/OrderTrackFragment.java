/*
 * Shows a batch of delivery orders, taken from the hosting activity's intent, as numbered markers
 * and a biking route on a map, with a hover panel that holds a reorderable list and a detail card
 * for one order. onAttach creates the view model and shares it with OrderTrackLogicManager.
 * onViewCreated then builds the views and calls initRoutePlanSearch, which locates the user and
 * either sorts the orders first or draws the route directly in mapRoutePlan. slectedIndex is
 * shared state that ties the list row, map marker, detail card and panel height together. Dragging
 * a row collapses the panel, and reaching the exit state redraws the route in the new order.
 */
package com.biz.app.ui.order;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.biz.app.R;
import com.biz.app.base.BaseOrderInterceptFragment;
import com.biz.app.event.UpdateOrderEvent;
import com.biz.app.map.LocationHelper;
import com.biz.app.map.QueryLocUtil;
import com.biz.app.map.overlayutil.DeliveryBikingRouteOverlayNew;
import com.biz.app.model.entity.DeliveryInterceptEntiy;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.ui.guide.SetAddressActivity;
import com.biz.app.ui.home.my.MyOrderViewModel;
import com.biz.app.widget.TipsDialogFragment;
import com.biz.app.widget.helper.ItemTouchHelperCallback;
import com.biz.app.widget.helper.OnStartDragListener;
import com.biz.app.widget.hoverview.ContentScrollView;
import com.biz.app.widget.hoverview.HoverView;
import com.biz.util.IntentBuilder;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;

import java.util.List;

/**
 * Receives hover-panel scroll callbacks, drag-start requests from the adapter and marker taps from
 * the route overlay, and keeps all three in sync through slectedIndex.
 */
@SuppressWarnings("WeakerAccess")
@RequiresApi(api = Build.VERSION_CODES.M)
public class OrderTrackFragment extends BaseOrderInterceptFragment
        implements HoverView.OnScrollChangedListener, OnStartDragListener, DeliveryBikingRouteOverlayNew.OnMarkerListener {

    private RecyclerView mContentRecyclerView;
    private ContentScrollView mScrollViewContent;
    private LinearLayout mLlContent, mLlTips;
    private TextView mTvAffirm,mTvTips, mTvOrderCount;
    private HoverView mHoverView;
    private View mHoverViewLayout, mLlBottom, mRootLayout;
    private ItemTouchHelper mItemTouchHelper;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Filled once in onViewCreated from the initial orders; used only to query intercept status
     * after a batch submit.
     */
    private List<String> deliveryCodeList = Lists.newArrayList();
    private List<OrderDetailInfo> orderList;
    private QueryLocUtil queryLoc;
    private OrderTrackAdapter mAdapter;
    private MyOrderViewModel viewModel;
    private DeliveryBikingRouteOverlayNew routeOverlay;
    /**
     * Set only in onStartDrag; cleared when the panel reaches EXIT, which also triggers a route
     * redraw in the dragged order.
     */
    private boolean isStartDrag = false;
    /**
     * Reset to zero by each affirmOrder, raised once per intercepted delivery, and lowered in
     * operationDelivery; the screen closes when it runs out.
     */
    private int interceptedCount = 0;
    /**
     * Index into both the adapter list and the overlay's marker list, which share one order;
     * defaults to 0 and is reset to 0 by every mapRoutePlan.
     */
    private int slectedIndex;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_delivery_track_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.setBackgroundResource(R.color.color_background);
        super.onViewCreated(view, savedInstanceState);
        mToolbar.setTitle(R.string.title_delivery_track);
        // A missing extra becomes an empty list, so the loop below and the adapter never see null.
        orderList = getActivity().getIntent().getParcelableArrayListExtra("KEY_LIST");
        if (orderList == null) {
            orderList = Lists.newArrayList();
        }
        for (OrderDetailInfo order : orderList) {
            deliveryCodeList.add(order.deliveryCode);
        }
        // Order matters: initView fills the fields the next two calls use, initHoverView reads
        // mAdapter's count, the overlay needs mBaiduMap, and the location query last uses both
        // adapter and overlay.
        queryLoc = new QueryLocUtil(getContext());
        initView();
        initRecyclerView();
        initHoverView();
        routeOverlay = new DeliveryBikingRouteOverlayNew(getActivity(), mBaiduMap);
        initRoutePlanSearch(true);
        // Before execution the button asks for confirmation and then submits; during execution it
        // opens the address screen for the selected order, and the bound check covers an index
        // left over from a longer list.
        bindUi(RxUtil.click(mTvAffirm), o -> {
            if (!viewModel.isExecOrder()) {
                TipsDialogFragment.newInstance(getString(R.string.dialog_title_take_send), getString(R.string.btn_confirm))
                        .setOnItemClickLisnner(new TipsDialogFragment.OnItemClickLisnner() {
                            @Override
                            public void onLeftClick(View clickedView, TipsDialogFragment.TipsContent content) {
                            }

                            @Override
                            public void onRightClick(View clickedView, TipsDialogFragment.TipsContent content) {
                                affirmOrder();
                            }
                        })
                        .showDialogFragment(getChildFragmentManager());
            } else if (slectedIndex < mAdapter.getItemCount()) {
                OrderDetailInfo detailInfo = mAdapter.getItem(slectedIndex);
                if (detailInfo == null) return;
                IntentBuilder.Builder().setClass(getContext(), SetAddressActivity.class)
                        .putExtra("Lat", detailInfo.getReceiverAddrLat())
                        .putExtra("Long", detailInfo.getReceiverAddrLng())
                        .putExtra("Address", detailInfo.receiverAddress)
                        .startActivity();
            }
        });
        setViewText();
    }


    private void initRecyclerView() {
        mContentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new OrderTrackAdapter();
        mAdapter.setList(orderList);
        mContentRecyclerView.setAdapter(mAdapter);
        // Highlights the row at slectedIndex, which is 0 on first load.
        setAdapterSelected();
        // The callback wraps the adapter so it can move rows; drags start only through
        // onStartDrag.
        ItemTouchHelper.Callback cb = new ItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(cb);
        mItemTouchHelper.attachToRecyclerView(mContentRecyclerView);
        mAdapter.setOnStartDragListener(this);
        mAdapter.setOnClickListener(view -> {
            try {
                // The row's tag is expected to hold its position as an Integer; if the cast fails,
                // the old index stays and the map still re-selects it.
                slectedIndex = (int) view.getTag();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            setMapSelected(true);
        });
    }

    public void setAdapterSelected() {
        // Guards only the upper bound, so an index beyond the list is ignored.
        if (slectedIndex < mAdapter.getItemCount()) {
            mAdapter.setSelected(mAdapter.getItem(slectedIndex));
        }
    }

    /**
     * Maps the list index to the marker at the same position, then passes state to markerClick and
     * centres the map on that marker; list clicks pass true, and the post-route selection passes
     * false.
     */
    public void setMapSelected(boolean state) {
        if (routeOverlay == null) return;
        if (slectedIndex < routeOverlay.getMarkerOverlayList().size()) {
            Overlay markerOverlay = routeOverlay.getMarkerOverlayList().get(slectedIndex);
            routeOverlay.markerClick(markerOverlay, state);
            routeOverlay.setMapSpecificLocation(markerOverlay);
        }
    }

    private void initHoverView() {
        mHoverView.setMinOffset(0);
        mHoverView.setMaxOffset(Utils.dip2px(getActivity(), 50));
        // A 30dp exit offset is used on API 28 and above when no navigation bar is shown, and 50dp
        // otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && !Utils.isNavigationBarShown(getActivity())) {
            mHoverView.setExitOffset(Utils.dip2px(getActivity(), 30));
        } else {
            mHoverView.setExitOffset(Utils.dip2px(getActivity(), 50));
        }
        mHoverView.setIsSupportExit(true);
        mHoverView.setAllowHorizontalScroll(true);
        mHoverView.setOnScrollChangedListener(this);
        // The root background starts fully transparent, and onScrollProgressChanged fades it
        // later.
        mRootLayout.getBackground().setAlpha(0);
        // The panel starts in its exit position until a route is drawn and restHoverView opens it.
        mHoverView.setToExit();
        mTvOrderCount.setText("已选 " + mAdapter.getItemCount() + " 单");
        bindUi(RxUtil.click(mLlTips), o -> {
            mHoverView.scrollToOpen();
            setContentLayout();
        });
        // Opens the panel as soon as a finger touches down, and returns false so the touch still
        // reaches the child views.
        mLlBottom.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mHoverView.setToOpen();
                setContentLayout();
            }
            return false;
        });
    }

    /**
     * state is true on first load and false after a drag. Only with true, and before execution,
     * are orders sorted by the logic manager. Otherwise the adapter's current order is drawn,
     * which keeps a dragged order unchanged.
     */
    private void initRoutePlanSearch(boolean state) {
        setProgressVisible(true, "定位中..");
        if (queryLoc == null) queryLoc = new QueryLocUtil(getActivity());
        queryLoc.queryLoc(success -> {
            setMapViewCenter(state);
            setProgressVisible(false);
            if (!viewModel.isExecOrder() && state) {
                sortDeliveryList();
            } else {
                mapRoutePlan(mAdapter != null ? mAdapter.getList() : orderList);
            }
        });
    }

    private void initView() {
        mMapView = findViewById(R.id.map);
        mTvTips = findViewById(R.id.tv_tips);
        mHoverViewLayout = findViewById(R.id.hoverViewLayout);
        mContentRecyclerView = findViewById(R.id.contentRecyclerView);
        mScrollViewContent = findViewById(R.id.scrollView_content);
        mLlContent = findViewById(R.id.ll_content);
        mLlTips = findViewById(R.id.ll_tips);
        mLlBottom = findViewById(R.id.ll_bottom);
        mRootLayout = findViewById(R.id.rootLayout);
        mHoverView = findViewById(R.id.hoverView);
        mTvAffirm = findViewById(R.id.tv_affirm);
        mTvOrderCount = findViewById(R.id.tv_order_count);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
    }

    /**
     * Checks location first, then submits the adapter's current, possibly reordered, list. One
     * callback queries intercept status for every code and shows a tip per intercepted delivery.
     * The other hides progress and, on success, posts UpdateOrderEvent and closes the screen.
     */
    final void affirmOrder() {
        setProgressVisible(true);
        if (queryLoc == null) queryLoc = new QueryLocUtil(getActivity());
        // Cleared so a count from an earlier attempt does not leak into this one.
        interceptedCount = 0;
        queryLoc.queryLoc(success -> {
            if (success) {
                viewModel.startBatchSubmit(result -> viewModel.queryInterceptStatus(deliveryCodeList, entiyList -> {
                    if (entiyList != null && entiyList.size() > 0) {
                        for (DeliveryInterceptEntiy orderEntiy : entiyList) {
                            if (orderEntiy.isIntercept()) {
                                interceptedCount++;
                                showInterceptTipsCloseBtn(orderEntiy);
                            }
                        }
                    }
                }), isSuccess -> {
                    setProgressVisible(false);
                    if (isSuccess) {
                        EventBus.getDefault().post(new UpdateOrderEvent());
                        finish();
                    }
                }, mAdapter.getList());
            } else {
                setProgressVisible(false);
                // The location callback can arrive after the fragment is detached, so the toast is
                // shown only while it is added.
                if (isAdded()) {
                    ToastUtils.showShort(getActivity(), getString(R.string.text_error_query_loc));
                }
            }
        });
    }

    private void setMapViewCenter(boolean state) {
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom defaults to 15 and is replaced by the map's current zoom, but state true forces 15.
        // For example, at zoom 18 a redraw after a drag keeps 18, while first load uses 15.
        float zoom = 15;
        if (mBaiduMap.getMapStatus() != null) {
            zoom = mBaiduMap.getMapStatus().zoom;
        }
        LocationHelper helper = queryLoc.getLocationHelper();
        builder.target(new LatLng(helper.getUserLat(), helper.getUserLon())).zoom(state ? 15 : zoom);
        try {
            MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(builder.build());
            mBaiduMap.setMapStatus(msu);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty list returns early without drawing a route; progress was already hidden by the
     * caller.
     */
    private void sortDeliveryList() {
        if(orderList == null || orderList.size() == 0 ){
            return;
        }
        setProgressVisible(true, "正在路径规划计算中..");
        OrderTrackLogicManager.getInstance().deliveryOrderRoutePlan(list -> {
            setProgressVisible(false);
            // The sorted list replaces the adapter contents before drawing, so list positions and
            // marker positions match.
            mAdapter.setList(list);
            mapRoutePlan(list);
        }, orderList);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must run before onViewCreated, since the click handler, setViewText and the route
        // callbacks all read viewModel.
        viewModel = new MyOrderViewModel(context);
        initViewModel(viewModel);
        OrderTrackLogicManager.getInstance().init(viewModel);
    }

    /**
     * Resets the selection to the first stop and builds the overlay inside an Observable handed to
     * viewModel.bikingRoute. Success zooms to fit the route, wires marker taps and selects the
     * first marker and row. Both success and error hide progress and resize the panel.
     */
    private void mapRoutePlan(List<OrderDetailInfo> dataList) {
        slectedIndex = 0;
        setProgressVisible(true, "路径规划中..");
        viewModel.bikingRoute(Observable.create(emitter -> {
            if (routeOverlay != null) {
                routeOverlay.setData(dataList);
                // Marker taps go to the overlay, which reports back through onMarker once the
                // success handler registers this fragment.
                mBaiduMap.setOnMarkerClickListener(routeOverlay);
                routeOverlay.setOverlayOptionList();
                routeOverlay.addToMap();
                emitter.onNext(routeOverlay);
            } else {
                // With no overlay, the error path still refreshes the card and panel so the screen
                // is not left waiting.
                emitter.onError(new Throwable());
            }
            emitter.onComplete();
        }), overlay -> {
            setProgressVisible(false);
            overlay.zoomToSpan();
            overlay.setOnMarkerListener(OrderTrackFragment.this);
            setMapSelected(false);
            setAdapterSelected();
            setContentLayout();
            restHoverView();
        }, e -> {
            setProgressVisible(false);
            setContentLayout();
            restHoverView();
        });
    }

    /**
     * The maximum offset is the adapter's measured content height for the selected item. The
     * minimum is the panel layout height minus the adapter's item height, floored at 0. For
     * example, 1200 and 800 give 400, while 1200 and 1500 give 0.
     */
    public void restHoverView() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mContentRecyclerView.getLayoutManager();
        int contentHeight = mAdapter.getItemHeight(mLlContent, slectedIndex, layoutManager);
        mHoverView.setMaxOffset(contentHeight);
        mHoverView.setToOpen();
        int minTop = mHoverViewLayout.getHeight() - mAdapter.getItemHeight(layoutManager);
        if (minTop > 0) {
            mHoverView.setMinOffset(minTop);
        } else {
            mHoverView.setMinOffset(0);
        }
    }

    /**
     * Rebuilds the single detail card from scratch each call. The scroll view is hidden while the
     * panel is closed, and the label shows the 1-based position, so index 2 shows 3.
     */
    public void setContentLayout() {
        if (mAdapter == null || slectedIndex >= mAdapter.getItemCount()) return;
        OrderDetailInfo infoEntiy = mAdapter.getItem(slectedIndex);
        mScrollViewContent.setVisibility(mHoverView.getCurrentStatus() == HoverView.Status.CLOSED ? View.GONE : View.VISIBLE);
        mLlContent.removeAllViews();
        try {
            if (getActivity() != null) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_track_layout, null);
                OrderTrackViewHolder holder = new OrderTrackViewHolder(view);
                holder.bindData(infoEntiy, infoEntiy);
                holder.text_delivery_order.setText(String.valueOf(slectedIndex + 1));
                mLlContent.addView(holder.itemView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void lazyLoad() {
    }

    @Override
    public void onChildScroll(int top) {
    }


    @Override
    public void onScrollProgressChanged(float currentProgress) {
        // With zero or one order, the background does not fade and visibility is left unchanged.
        if (mAdapter.getItemCount() <= 1) return;
        if (currentProgress >= 0) {
            // Progress is scaled to 0–255 and clamped, so 0.4 gives 102 and alpha 153, while 1.0
            // or more gives alpha 0.
            float result = currentProgress * 255;
            if (result > 255) {
                result = 255;
            } else if (result < 0) {
                result = 0;
            }
            int alpha = 255 - (int) result;
            if (mRootLayout != null) {
                mRootLayout.getBackground().setAlpha(alpha);
            }
            // The detail card shows only once the background is fully transparent; any remaining
            // alpha keeps the list visible.
            mScrollViewContent.setVisibility(alpha <= 0 ? View.VISIBLE : View.GONE);
            if (alpha > 0) {
                showRecyclerView(true);
            }
        }
    }

    @Override
    public void onScrollFinished(HoverView.Status currentStatus) {
        // During a drag, an opened panel is pushed on to exit; without a drag, the list is hidden
        // so the detail card stands alone.
        if (currentStatus.equals(HoverView.Status.OPENED)) {
            // 展开
            if (isStartDrag) {
                mHoverView.setToExit();
            } else {
                showRecyclerView(false);
            }
        } else if (currentStatus.equals(HoverView.Status.EXIT)) {
            // Reaching exit after a drag redraws with state false, so the new row order is drawn
            // instead of being re-sorted.
            if (isStartDrag) {
                isStartDrag = false;
                initRoutePlanSearch(false);
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Reordering is allowed only before execution and only while the panel is CLOSED.
        if (!viewModel.isExecOrder() && mHoverView.getCurrentStatus() == HoverView.Status.CLOSED) {
            isStartDrag = true;
            mItemTouchHelper.startDrag(viewHolder);
        }
    }

    public void setViewText() {
        if (mTvAffirm != null) {
            mTvAffirm.setText(!viewModel.isExecOrder() ? R.string.btn_now_go : R.string.btn_navigation);
        }
        if (mTvTips != null) {
            mTvTips.setText(getString(viewModel.isExecOrder() ? R.string.text_start_at_once_tips_nav : R.string.text_start_at_once_tips));
        }
    }

    @Override
    public void onMarker(int index) {
        slectedIndex = index;
        setAdapterSelected();
        setContentLayout();
        restHoverView();
        showRecyclerView(mScrollViewContent.getVisibility() != View.VISIBLE);
    }

    public void showRecyclerView(boolean state) {
        mContentRecyclerView.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void operationDelivery(DeliveryInterceptEntiy orderEntiy, boolean state) {
        if (interceptedCount > 0) {
            interceptedCount -= 1;
        }
        setProgressVisible(true);
        viewModel.updateIntercept(orderEntiy.deliveryCode, state, result -> {
            setProgressVisible(false);
            if (!state) {
                EventBus.getDefault().post(new UpdateOrderEvent());
                if (interceptedCount <= 0) {
                    OrderTrackFragment.this.finish();
                }
            }
        });
    }

}

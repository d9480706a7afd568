/*
 * Shows a Baidu map route from the user's current location to a destination given in the launching
 * intent, then hands off to a navigation screen. The destination comes from the "Lat", "Long" and
 * "Address" extras. The start comes from a location query, after which a route search runs for the
 * checked travel mode, biking first. Results arrive through the route-plan listener methods, are
 * wrapped in Observables and passed to the view model, whose callbacks draw the overlay, fill the
 * distance and duration texts and hide the progress indicator. Trips over 1000 km skip route
 * search and draw a line overlay instead. The navigation button opens an action sheet that leads
 * to Gaode, a custom bike or walk navigation, or the built-in Baidu navigation SDK, which is
 * initialized at startup once storage and permissions allow it.
 */
package com.biz.app.ui.guide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteLine;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRoutePlanManager;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.biz.app.R;
import com.biz.app.map.NavigationUtils;
import com.biz.app.map.QueryLocUtil;
import com.biz.app.map.overlayutil.BikingRouteOverlay;
import com.biz.app.map.overlayutil.DrivingRouteOverlay;
import com.biz.app.map.overlayutil.OverlayManager;
import com.biz.app.map.overlayutil.WalkingRouteOverlay;
import com.biz.app.model.entity.DataValueInfo;
import com.biz.app.ui.order.OrderTrackLogicManager;
import com.biz.base.BaseActivity;
import com.biz.util.Lists;
import com.biz.util.LogUtil;
import com.biz.util.ToastUtils;
import com.biz.util.Utils;
import com.flyco.dialog.widget.ActionSheetDialog;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives route search results as the RoutePlanSearch listener and Baidu navigation SDK init
 * callbacks as the INaviInitListener, so both kinds of asynchronous result come back into this
 * activity.
 */
public class SetAddressActivity extends BaseActivity implements OnGetRoutePlanResultListener, IBaiduNaviManager.INaviInitListener {
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private OverlayManager routeOverlay;
    private RoutePlanSearch mSearch;
    /**
     * Distance in meters between start and end. switchSearch first sets it to the straight-line
     * distance, and setViewRouteResult later overwrites it with the planned route's length. Both
     * navigation entry points refuse to start when it is under 30.
     */
    private double routeLineDistance;
    private TextView distance;
    private TextView duration;
    private Button nav;
    private RadioGroup radioGroup;
    /**
     * Search nodes built from from and to. They stay null until the location query succeeds, and
     * switchSearch does nothing while either is null.
     */
    private PlanNode stNode;
    private PlanNode enNode;
    private String city;
    private QueryLocUtil mQueryLocUtil;

    private static final String APP_FOLDER_NAME = "BIZ";
    private String mSDCardPath = null;
    private static final int authBaseRequestCode = 1;
    /**
     * Set only in initSuccess. routePlanToNav checks it before asking the navigation SDK to plan a
     * route.
     */
    private boolean hasInitSuccess = false;

    private PoiResultFragment poiResultFragment;
    /**
     * Start and end coordinates. from is filled by the location query or a POI pick; to starts
     * from the intent extras and may be replaced by a POI pick. Each update is paired with a
     * rebuilt PlanNode.
     */
    private LatLng from;
    private LatLng to;
    /**
     * Destination text from the "Address" extra, passed to PoiResultFragment under the TO key.
     */
    public String endString;
    public static final String ROUTE_PLAN_NODE = "routePlanNode";
    public static final String FROM = "from";
    public static final String TO = "to";
    // 0 骑行，1 步行，2 驾车
    private int navType = 0 ;
    private SetAdressViewModel viewModel;
    /**
     * Permissions checked together by hasBasePhoneAuth and requested together by initNavi. A
     * single missing permission counts as not authorized.
     */
    private static final String[] authBaseArr = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView and initViewModel. Every route result and the
        // long-distance line overlay go through it as Observables.
        viewModel=new SetAdressViewModel(this);
        initViewModel(viewModel);
        setContentView(R.layout.activity_set_adderss);
        Intent intent = getIntent();
        // Missing extras default to 0, so the destination becomes latitude 0, longitude 0 rather
        // than null.
        to = new LatLng(intent.getDoubleExtra("Lat", 0), intent.getDoubleExtra("Long", 0));
        endString = intent.getStringExtra("Address");
        initRoutePlanSearch();
        LogUtil.print("--------1------");
        initView();
        LogUtil.print("--------2------");
        // Navigation SDK setup runs only when external storage is mounted and the app folder
        // exists or could be created. Otherwise hasInitSuccess stays false and built-in driving
        // navigation is refused.
        if (initDirs()) {
            LogUtil.print("--------3------");
            initNavi();
        }

    }

    private void initRoutePlanSearch() {
        // The progress indicator shown here is hidden by a search result callback, the
        // long-distance overlay callback, or the catch below.
        setProgressVisible(true);
        // 初始化搜索模块
        mQueryLocUtil = new QueryLocUtil(this);
        // The callback's boolean argument is ignored. Readiness is judged only by the location
        // helper being non-null.
        mQueryLocUtil.queryLoc(aBoolean -> {
            if (mQueryLocUtil != null && mQueryLocUtil.getLocationHelper() != null) {
                try {
                    city = mQueryLocUtil.getLocationHelper().getCity();
                    from = new LatLng(mQueryLocUtil.getLocationHelper().getUserLat(), mQueryLocUtil.getLocationHelper().getUserLon());
                    // Centering happens before any route exists, so the user sees their own
                    // position at zoom 15 while the first search runs.
                    setMapViewCenter(from);
                    mSearch = RoutePlanSearch.newInstance();
                    mSearch.setOnGetRoutePlanResultListener(this);
                    stNode = PlanNode.withLocation(from);
                    enNode = PlanNode.withLocation(to);
                    // The first search always uses the bike id, which matches navType's initial
                    // value of 0.
                    switchSearch(R.id.bike);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building the search hides the progress indicator, but
                    // mSearch or the nodes may stay null, so later mode switches return early.
                    setProgressVisible(false);
                }
            }
        });

    }


    private void initView() {
        mMapView = findViewById(R.id.map);
        nav = findViewById(R.id.nav);
        mBaiduMap = mMapView.getMap();
        distance = findViewById(R.id.distance);
        duration = findViewById(R.id.duration);
        // Adds a single menu item with id 0 that opens the POI search fragment for changing start
        // or end.
        mToolbar.getMenu().add(0, 0, 0, R.string.text_address).setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                startFragment();
            }
            // Returning false leaves the click unconsumed, so other menu handling still runs.
            return false;
        });
        mToolbar.getMenu().getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // 隐藏缩放按钮
        mMapView.showZoomControls(false);
        radioGroup = findViewById(R.id.radio_group_);

        nav.setOnClickListener(view -> {
            // Straight-line or route distance under 30 meters, or a missing endpoint, blocks every
            // navigation choice before the sheet opens.
            if (to == null || from == null || routeLineDistance < 30 ) {
                ToastUtils.showShort(SetAddressActivity.this, "距离太近无法导航");
                return;
            }
            // The sheet lists ids "0" and "2". "2" launches Gaode. Any id other than "1" and "2"
            // falls to the custom branch, where navType picks bike, walk or the built-in drive
            // navigation.
            showSheetDialog(info -> {
                if("1".equals(info.id)){
                    NavigationUtils.Companion.create().toBaiDuNavigation(SetAddressActivity.this, navType,from,to);
                }else if("2".equals(info.id)){
                    NavigationUtils.Companion.create().toGaodeNavigation(SetAddressActivity.this, navType,to);
                }else{
                    switch (navType) {
                        case 0:
                            //自定义骑行导航
                            NavigationUtils.Companion.create().toCustomBikeNavigation(SetAddressActivity.this,from,to);
                            break;
                        case 1:
                            //自定义步行导航
                            NavigationUtils.Companion.create().toCustomWalkNavigation(SetAddressActivity.this,from,to);
                            break;
                        case 2:
                            //路线规划界面前往百度导航
                            routePlanToNav();
                            break;
                    }
                }
            });


        });
        // Each radio change starts a new search for that mode, replacing the current overlay.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> switchSearch(checkedId));
    }

    private void switchSearch(int checkedId) {
        // Any open POI fragment is closed first so the map is visible while the new route loads.
        hidePoiResultFragment();
        setProgressVisible(true);
        // Clearing runs before the readiness check, so even a premature switch removes the old
        // overlay.
        mBaiduMap.clear();
        if (mSearch == null || stNode == null || enNode == null) {
            return;
        }
        if (from != null) {
            // The straight-line distance is needed here to choose between route search and the
            // long-distance line before any route result exists.
            routeLineDistance = DistanceUtil.getDistance(from, to);
        }
        /**
         * 距离超过1000公里时改用直线覆盖物显示
         */
        if ( routeLineDistance > 1000000 ) {
            // The threshold is in meters: 1000000 m is 1000 km. For example, a trip of 1200 km
            // with the walk button checked sets navType to 1 and draws the line overlay instead of
            // searching.
            navType = checkedId == R.id.drive ? 2 : checkedId == R.id.walk ? 1 : 0;
            beyondRangeLogic() ;
            return;
        }
        // navType is set here (and above for a straight line), so it always matches the last mode
        // chosen. An unknown id issues no search.
        switch (checkedId) {
            case R.id.drive:
                navType = 2;
                mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
                break;
            case R.id.walk:
                navType = 1;
                mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
                break;
            case R.id.bike:
                navType = 0;
                mSearch.bikingSearch(new BikingRoutePlanOption().from(stNode).to(enNode));
                break;
            default:
                break;
        }
    }
    public void beyondRangeLogic() {
        // Builds the line overlay through OrderTrackLogicManager. A null list is turned into an
        // error so the view model's error callback shows the not-found toast.
        Observable<List<OverlayOptions>> observable =Observable.create(emitter -> {
            List<OverlayOptions> list = OrderTrackLogicManager
                    .getInstance().lineOverlay(SetAddressActivity.this,from,to);
            if(list==null){
                emitter.onError(new Throwable());
            }else{
                emitter.onNext(list);
                emitter.onComplete();
            }
        });
            viewModel.routeResultRange(observable,overlayOptions -> {
                setProgressVisible(false);
                // Start and end markers use the SDK's default asset icons at zIndex 10 so they
                // draw above the line segments.
                overlayOptions.add(new MarkerOptions().position(from)
                        .icon(BitmapDescriptorFactory
                                .fromAssetWithDpi("SDK_Default_Icon_Start.png"))
                        .zIndex(10));
                overlayOptions.add(new MarkerOptions().position(to)
                        .icon(BitmapDescriptorFactory
                                .fromAssetWithDpi("SDK_Default_Icon_End.png"))
                        .zIndex(10));
                // The option list is supplied directly through setOverlayOptionList, so this
                // subclass's getOverlayOptions is not relied on to provide options.
                OverlayManager overlayManager = new OverlayManager(mBaiduMap) {
                    @Override
                    public List<OverlayOptions> getOverlayOptions() {
                        return null;
                    }
                };
                overlayManager.setOverlayOptionList(overlayOptions);
                overlayManager.addToMap();
                // Zooms the map to fit the whole line, since a trip over 1000 km cannot fit at the
                // zoom 15 set earlier.
                overlayManager.zoomToSpan();
            },throwable ->{
                setProgressVisible(false);
                ToastUtils.showShort(getActivity(),"抱歉，未找到结果");
            });

    }
    private void startFragment() {
        // Only one fragment instance exists at a time. A second menu tap while it is showing does
        // nothing.
        if (poiResultFragment == null) {
            poiResultFragment = new PoiResultFragment();
            Bundle bundle = new Bundle();
            bundle.putString(TO, endString);
            bundle.putString("city", city);
            poiResultFragment.setArguments(bundle);
            // A null fromInfo or toInfo keeps the current endpoint. The search reruns only if at
            // least one side changed, using the mode that is still checked.
            poiResultFragment.setListener((fromInfo, toInfo) -> {
                if (fromInfo != null) {
                    from = fromInfo.location;
                    stNode = PlanNode.withLocation(from);
                }

                if (toInfo != null) {
                    to = toInfo.location;
                    enNode = PlanNode.withLocation(to);
                }
                if (fromInfo != null || toInfo != null) {
                    switchSearch(radioGroup.getCheckedRadioButtonId());
                }
                // Clearing the reference lets the next menu tap create a fresh fragment with the
                // current city and destination.
                poiResultFragment = null;
            });
            // commitNow adds the fragment synchronously. The allowing-state-loss variant avoids an
            // exception if this runs after state was saved.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.left_in, R.anim.right_out)
                    .add(R.id.content, poiResultFragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back presses may pop the fragment, so the reference is dropped to keep startFragment
        // able to open it again.
        poiResultFragment = null;
    }

    public void hidePoiResultFragment() {
        if (poiResultFragment != null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.left_in, R.anim.right_out)
                    .remove(poiResultFragment).commitAllowingStateLoss();
            // Removal is committed asynchronously, but the reference is cleared at once so callers
            // treat the fragment as gone.
            poiResultFragment = null;
        }
    }

    private void setMapViewCenter(LatLng center) {
        // Fixed zoom level 15 around the given point. Failures while applying the status are only
        // printed.
        MapStatus mapStatus = new MapStatus.Builder().target(center).zoom(15).build();
        try {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(mapStatusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    /**
     * 创建内置导航sdk所需目录
     */
    private boolean initDirs() {
        // A null path means storage is not mounted. The folder is created under the storage root
        // with the APP_FOLDER_NAME name.
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    private boolean hasBasePhoneAuth() {
        PackageManager pm = this.getPackageManager();
        // Stops at the first permission not granted, so all four must be granted for true.
        for (String auth : authBaseArr) {
            if (pm.checkPermission(auth, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private void initNavi() {
        // 申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions are only requested at runtime on Android M and later. The request result
            // re-enters initNavi through onRequestPermissionsResult.
            if (!hasBasePhoneAuth()) {
                this.requestPermissions(authBaseArr, authBaseRequestCode);
                return;
            }
        }
        // Initialization result arrives asynchronously through initSuccess or initFailed on this
        // activity.
        BaiduNaviManagerFactory.getBaiduNaviManager().init(this,
                mSDCardPath, APP_FOLDER_NAME, this);
    }

    @Override
    public void initStart() {
    }

    @Override
    public void initSuccess() {
        // TTS is set up only after the navigation SDK reports success, because it uses the SDK's
        // TTS manager.
        hasInitSuccess = true;
        // 初始化tts
        initTTS();
    }

    @Override
    public void initFailed() {
    }

    @Override
    public void onAuthResult(int i, String s) {

    }

    private void initTTS() {
        // 使用内置TTS
        BaiduNaviManagerFactory.getTTSManager().initTTS(getApplicationContext(),
                getSdcardDir(), APP_FOLDER_NAME, getString(R.string.baidu_tts_id));

        // The listener and handler registered here take no action on TTS events.
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayEnd(String speechId) {

            }

            @Override
            public void onPlayError(int code, String message) {

            }
        });
        BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
            }
        });
    }

    private String getSdcardDir() {
        // Returns null unless external storage is mounted. initDirs and initTTS both depend on
        // this path.
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * 路线规划后进入导航
     */
    private void routePlanToNav() {
        // Checked again here because routePlanToNav is reached from the sheet after the button's
        // own distance check, and the SDK may not have finished initializing.
        if (!hasInitSuccess || routeLineDistance < 30) {
            ToastUtils.showShort(this, "距离太近无法导航");
            return;
        }
        ToastUtils.showShort(this, "正在开启导航");
        // BNRoutePlanNode takes longitude before latitude, and both nodes use the current city as
        // their name. The last argument is passed unchanged to the SDK.
        BNRoutePlanNode sNode = new BNRoutePlanNode(from.longitude,
                from.latitude, city,
                null, 3);
        BNRoutePlanNode eNode = new BNRoutePlanNode(to.longitude,
                to.latitude,
                city,
                null, 3);
        setProgressVisible(true);

        // Multi-route planning is enabled before every plan request, not once at init.
        BaiduNaviManagerFactory.getCommonSettingManager().setMultiRouteEnable(true);



        List<BNRoutePlanNode> list = new ArrayList<>();
        list.add(sNode);
        list.add(eNode);
        // The handler runs on the main thread. A failed plan hides the progress indicator with a
        // failure toast. TO_NAVI hides it and opens GuideActivity with the start node under
        // ROUTE_PLAN_NODE. START and SUCCESS leave it showing.
        BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(list,
                1, null,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_START:
                                break;
                            case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_SUCCESS:
                                ToastUtils.showShort(SetAddressActivity.this, "开启导航成功");
                                break;
                            case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_FAILED:
                                setProgressVisible(false);
                                ToastUtils.showShort(SetAddressActivity.this, "开启导航失败");
                                break;
                            case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_TO_NAVI:
                                setProgressVisible(false);
                                Intent intent = new Intent(SetAddressActivity.this, GuideActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(SetAddressActivity.ROUTE_PLAN_NODE, sNode);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                        }
                    }
                });
    }

    public void setViewRouteResult(RouteLine routeLine) {
        if (routeLine == null) {
            return;
        }
        // The planned route length replaces the straight-line estimate, so the later
        // under-30-meter checks use the actual route distance.
        routeLineDistance = routeLine.getDistance();
        // routeOverlay was filled by setRouteResult inside the Observable before onNext, so here
        // it holds the overlay for this same route.
        if (routeOverlay != null) {
            routeOverlay.addToMap();
            routeOverlay.zoomToSpan();
        }
        if (distance != null) {
            distance.setText(distanceUtil(routeLine.getDistance()));
        }
        if (duration != null) {
            duration.setText(durationUtil(routeLine.getDuration()));
        }
    }

    private void setRouteResult(OverlayManager overlayManager, RouteLine routeLine) {
        routeOverlay = overlayManager;
        // The overlay also becomes the map's marker click listener, replacing any listener from
        // the previous route.
        mBaiduMap.setOnMarkerClickListener(overlayManager);
        // setData must come before setOverlayOptionList, which builds the options from that route
        // line.
        overlayManager.setData(routeLine);
        overlayManager.setOverlayOptionList();
    }

    /**
     * 检查错误
     *
     * @param result 路线规划结果
     * @return 返回true说明有错误
     */
    private boolean checkResultError(SearchResult result) {
        // A null result or any error code other than NO_ERROR counts as an error.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return true;
        }
        return (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR);
    }

    /**
     * 公交路线规划结果
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    /**
     * 跨城公交导航返回结果
     */
    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
    }

    /**
     * 步行路线规划结果
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        Observable<RouteLine> observable =Observable.create(emitter -> {
            if (checkResultError(result)) {
                emitter.onError(new Throwable());
            }else{
                // A successful result with no route lines is treated as not found as well.
                if (result.getRouteLines() == null || result.getRouteLines().size() <= 0) {
                    emitter.onError(new Throwable());
                } else {
                    // Only the first route line is shown. Its overlay is prepared before emission
                    // so setViewRouteResult can add it to the map.
                    RouteLine<WalkingRouteLine.WalkingStep> routeLine = result.getRouteLines().get(0);
                    setRouteResult(new WalkingRouteOverlay(mBaiduMap), routeLine);
                    emitter.onNext(routeLine);
                    emitter.onComplete();
                }
            }
        });
        // On error the message is logged and the not-found toast shown. The Throwable carries no
        // message, so the log prints null.
        viewModel.walkingRouteResult(observable,routeLine -> {
            setProgressVisible(false);
            setViewRouteResult(routeLine);
        },throwable -> {
            LogUtil.print("ERROR1:" + throwable.getMessage());
            setProgressVisible(false);
            ToastUtils.showShort(getActivity(),"抱歉，未找到结果");
        });
    }

    /**
     * 驾车路线规划结果
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Same flow as the walking result, using a driving overlay and its own log tag.
        Observable<RouteLine> observable =Observable.create(emitter -> {
            if (checkResultError(result)) {
                emitter.onError(new Throwable());
            }else{
                if (result.getRouteLines() == null || result.getRouteLines().size() <= 0) {
                    emitter.onError(new Throwable());
                } else {
                    RouteLine<DrivingRouteLine.DrivingStep> routeLine = result.getRouteLines().get(0);
                    setRouteResult(new DrivingRouteOverlay(mBaiduMap), routeLine);
                    emitter.onNext(routeLine);
                    emitter.onComplete();
                }
            }
        });
        viewModel.drivingRouteResult(observable,routeLine -> {
            setProgressVisible(false);
            setViewRouteResult(routeLine);
        },throwable -> {
            LogUtil.print("ERROR2:" + throwable.getMessage());
            setProgressVisible(false);
            ToastUtils.showShort(getActivity(), "抱歉，未找到结果");
        });
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    /**
     * 骑行路线规划结果
     *
     * @param result 路线规划结果
     */
    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {
        // Same flow as the walking result, using a biking overlay.
        Observable<RouteLine> observable =Observable.create(emitter -> {
            if (checkResultError(result)) {
                emitter.onError(new Throwable());
            }else{
                if (result.getRouteLines() == null || result.getRouteLines().size() <= 0) {
                    emitter.onError(new Throwable());
                } else {
                    RouteLine<BikingRouteLine.BikingStep> routeLine = result.getRouteLines().get(0);
                    setRouteResult(new BikingRouteOverlay(mBaiduMap), routeLine);
                    emitter.onNext(routeLine);
                    emitter.onComplete();
                }
            }

        });
        viewModel.bikingRouteResult(observable,routeLine -> {
            setProgressVisible(false);
            setViewRouteResult(routeLine);
        },throwable -> {
            LogUtil.print("ERROR3:" + throwable.getMessage());
            setProgressVisible(false);
            ToastUtils.showShort(getActivity(),"抱歉，未找到结果");
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view, stops the location query and destroys the route search. The
        // latter two may never have been created, hence the null checks.
        mMapView.onDestroy();
        if (mQueryLocUtil != null) {
            mQueryLocUtil.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    private String distanceUtil(int distance) {
        // Meters below 1000 are shown as a whole number. Larger values become kilometers truncated
        // to two decimals.
        if (distance < 1000) {
            return getString(R.string.text_meter,
                    String.valueOf(distance));
        } else {
            BigDecimal decimal = new BigDecimal(distance);
            // RoundingMode.DOWN truncates: 1999 gives 1.99, not 2.00, and 1234 gives 1.23.
            decimal = decimal.divide(new BigDecimal(1000), 2, RoundingMode.DOWN);
            return getString(R.string.text_kilometer, String.valueOf(decimal));
        }
    }

    private String durationUtil(int duration) {
        // Integer division drops the remainder: 119 becomes 1 and 59 becomes 0.
        duration /= 60;
        return getString(R.string.text_duration, String.valueOf(duration));
    }

    /**
     * 返回码判断
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are only passed to the superclass.
        if (requestCode == authBaseRequestCode) {
            // Any result other than PERMISSION_GRANTED aborts with a toast. An empty result
            // array skips the loop, and initNavi then checks again, requesting again if anything
            // is still missing.
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShort(this, "缺少导航基本的权限!");
                    return;
                }
            }

            // Rechecks all permissions and, if they are all granted, starts navigation SDK
            // initialization.
            initNavi();

        }
    }

    public ActionSheetDialog showSheetDialog( Consumer<DataValueInfo> consumer) {
        // The sheet offers two entries. The ids are what the nav button's handler matches on, and
        // the names are the labels shown.
        List<DataValueInfo> finalList = Lists.newArrayList();
        DataValueInfo info = new DataValueInfo("0","内置导航");
        finalList.add(info);
        DataValueInfo info2 = new DataValueInfo("2","高德导航");
        finalList.add(info2);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return finalList.size();
            }

            @Override
            public DataValueInfo getItem(int position) {
                return finalList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0. Selection uses the position instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {


                // A new TextView is built for every row with fixed 15sp text, 12dp padding and a
                // selector background.
                TextView textView = new TextView(SetAddressActivity.this);
                textView.setText(getItem(position).name);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                textView.setTextColor(ContextCompat.getColor(SetAddressActivity.this.getActivity(), R.color.color_666666));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(Utils.dip2px(12), Utils.dip2px(12), Utils.dip2px(12), Utils.dip2px(12));
                textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setBackgroundResource(R.drawable.btn_gray_rect_selector);
                return textView;
            }
        };
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity(), adapter, null);
        // cancelText is called twice: once with the cancel string, then with a color for that
        // text.
        dialog.isTitleShow(false).cornerRadius(5).cancelText(getString(R.string.btn_cancel))
                .cancelText(ContextCompat.getColor(getActivity(), R.color.blue_3AC4FF))
                .itemTextColor(ContextCompat.getColor(getActivity(), R.color.color_666666))
                .lvBgColor(ContextCompat.getColor(getActivity(), R.color.white))
                .cancelTextSize(14)
                .itemTextSize(14)
                .dividerHeight((float) 0.5)
                .widthScale((float) 1)
                .dividerColor(ContextCompat.getColor(getActivity(), R.color.dark_gray))
                .itemPressColor(ContextCompat.getColor(getActivity(), R.color.color_f4f4f4)).show();


        // The sheet is dismissed before the consumer runs, so the navigation choice starts with
        // the dialog already closed.
        dialog.setOnOperItemClickL((parent, view, position, id) -> {
            dialog.dismiss();
            // Observable.just delivers the chosen item to the RxJava Consumer synchronously on
            // subscribe.
            Observable.just((DataValueInfo) adapter.getItem(position)).subscribe(consumer);
        });
        return dialog;
    }

}

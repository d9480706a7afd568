/*
 * Holds the signed-in user's session as a lazily created singleton. The token and the user profile
 * are stored as JSON in the "USER_INFO" shared preferences and cached in fields after the first
 * parse, and the getters derive login state, ids and names from them, returning an empty string
 * when anything is missing. The login flow posts the credentials, stores the returned token,
 * fetches the user detail, stores it and then refreshes the user's orders. Tracks and the last
 * login mobile are kept as ConfigBean rows through ConfigDaoHelper, told apart by type and user
 * id. The order list is cached in the "ORDER_LIST" preferences; saving it may restart the location
 * client when isExecOrder finds an order, and then the registered callbacks are notified on the
 * main thread.
 */
package com.biz.app.model;

import android.text.TextUtils;

import com.biz.app.R;
import com.biz.app.app.BizApplication;
import com.biz.app.dao.ConfigBean;
import com.biz.app.event.LoginUpdateOrderEvent;
import com.biz.app.event.MyOrderUpdateEvent;
import com.biz.app.map.EyesUtils;
import com.biz.app.model.db.ConfigDaoHelper;
import com.biz.app.model.entity.MemberTelEntity;
import com.biz.app.model.entity.OrderDetailInfo;
import com.biz.app.model.entity.RelativeVirtualMobileInfo;
import com.biz.app.model.entity.TokenResult;
import com.biz.app.model.entity.TrackDetailVo;
import com.biz.app.model.entity.UserInfo;
import com.biz.app.ui.bind.BindPhoneViewModel;
import com.biz.application.BaseApplication;
import com.biz.http.LocationCache;
import com.biz.http.Request;
import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.util.AES;
import com.biz.util.GsonUtil;
import com.biz.util.Lists;
import com.biz.util.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;
import com.ut.device.UTDevice;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 用户
 */

public class UserModel {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile UserModel userModel;
    /**
     * Filled by getUser from the stored JSON the first time it is read while non-empty; loginOut
     * sets it back to null.
     */
    private UserInfo userInfo;//用户登录信息
    /**
     * Filled either by setToken or by the first getTokenResult that finds a stored token.
     */
    private TokenResult tokenResult;

    /**
     * Kept in memory only; lat and lon stay 0 until setUserLatLon is called.
     */
    private double lat;
    private double lon;

    /**
     * Calls getUser so the stored profile is parsed into the cache as soon as the instance exists.
     */
    public UserModel() {
        getUser();
    }


    /**
     * The first null check skips the lock once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static UserModel getInstance() {
        if (userModel == null) {
            synchronized (UserModel.class) {
                if (userModel == null) {
                    userModel = new UserModel();
                }
            }
        }
        return userModel;
    }

    public double getUserLat() {
        return lat;
    }

    public double getUserLon() {
        return lon;
    }

    public String getTitle() {
        return getDepotName();
    }

    public void setUserLatLon(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getDepotName() {
        try {
            // Returns "" when there is no user or depotName is empty; any exception is printed and
            // also gives "".
            return getUser() != null && !TextUtils.isEmpty(getUser().depotName) ? getUser().depotName : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getName() {
        try {
            if (getUser() != null) {
                // Falls back to userName when name is empty, and returns userName as it is, even
                // if that is null.
                return !TextUtils.isEmpty(getUser().name) ? getUser().name : getUser().userName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isAutoLogin() {
        // Only needs a stored user with a userId, whereas isLogin also requires a non-empty access
        // token.
        return getUser() != null && !TextUtils.isEmpty(getUserId());
    }

    /**
     * 用户是否登录
     *
     * @return 返回BOOL值
     */
    public boolean isLogin() {
        try {
            // All three must hold, and any exception thrown while reading them counts as logged
            // out.
            return getUser() != null && !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取USER_ID
     *
     * @return userId
     */
    public String getUserId() {
        try {
            return getUser() != null && !TextUtils.isEmpty(getUser().userId) ? getUser().userId : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取令牌
     *
     * @return token
     */
    public String getToken() {
        try {
            // Gives "" when no token is stored or access_token is empty, so callers can rely on a
            // non-null string.
            return getTokenResult() != null && !TextUtils.isEmpty(getTokenResult().access_token) ? getTokenResult().access_token : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Appends the given tracks to the current user's TYPE_TRACK row, or builds a new row with id
     * "USER_ID" plus the user id when no row matches. Rows of other users get ts -1, and the whole
     * list, changed and new rows together, is written back with addList. Example: a stored row
     * holding 3 tracks and an mList of 2 ends with 5 tracks serialized in its cache.
     */
    public synchronized void setTrackInfo(List<TrackDetailVo> mList) {
        if (mList == null) {
            // A null list is treated as empty, so the matching row still gets a fresh ts, or an
            // empty new row is made.
            mList = Lists.newArrayList();
        }
        boolean hasUserRow = false;
        List<ConfigBean> daoBeanList = ConfigDaoHelper.getInstance().queryListByType("TYPE_TRACK");
        if (daoBeanList != null && daoBeanList.size() > 0) {
            for (ConfigBean daoBean : daoBeanList) {
                // An empty user id never matches a row, so with no user the new row gets an empty
                // key and the id "USER_ID".
                if (!TextUtils.isEmpty(getUserId()) && getUserId().equals(daoBean.getUserId())) {
                    hasUserRow = true;
                    List<TrackDetailVo> tracks = GsonUtil.fromJson(daoBean.getCache(), new TypeToken<List<TrackDetailVo>>() {
                    }.getType());
                    if (tracks == null) {
                        tracks = Lists.newArrayList();
                    }
                    // Stored tracks come first and the new ones follow, keeping the order in which
                    // they were added.
                    tracks.addAll(mList);

                    daoBean.setCache(GsonUtil.toJson(tracks));
                    daoBean.setKey(getUserId());
                    daoBean.setTs(System.currentTimeMillis());
                    daoBean.setType("TYPE_TRACK");
                } else {
                    daoBean.setTs(-1L);
                }
            }
        }
        if (!hasUserRow) {
            ConfigBean bean = new ConfigBean();
            bean.setCache(GsonUtil.toJson(mList));
            bean.setKey(getUserId());
            bean.setTs(System.currentTimeMillis());
            bean.setType("TYPE_TRACK");
            bean.setId("USER_ID" + getUserId());
            bean.setUserId(getUserId());
            daoBeanList.add(bean);
        }
        ConfigDaoHelper.getInstance().addList(daoBeanList);
    }

    /**
     * Gathers the tracks from each TYPE_TRACK row whose userId equals the current user's into a
     * new list, which is empty when no row matches.
     */
    public List<TrackDetailVo> getTracks() {
        List<TrackDetailVo> tracks = Lists.newArrayList();
        List<ConfigBean> daoBeanList = ConfigDaoHelper.getInstance().queryListByType("TYPE_TRACK");
        if (daoBeanList != null && daoBeanList.size() > 0) {
            for (ConfigBean daoBean : daoBeanList) {
                if (getUser() != null && getUser().userId != null && getUser().userId.equals(daoBean.getUserId())) {
                    tracks.addAll(GsonUtil.fromJson(daoBean.getCache(), new TypeToken<List<TrackDetailVo>>() {
                    }.getType()));
                } else {
                    daoBean.setTs(-1L);
                }
            }
        }

        return tracks;
    }

    /**
     * Deletes at most the first row belonging to the current user, and does nothing when the user
     * id is empty.
     */
    public void clearTrackInfo() {
        List<ConfigBean> daoBeanList = ConfigDaoHelper.getInstance().queryListByType("TYPE_TRACK");
        if (daoBeanList != null && daoBeanList.size() > 0) {
            for (ConfigBean daoBean : daoBeanList) {
                if (!TextUtils.isEmpty(getUserId()) && getUserId().equals(daoBean.getUserId())) {
                    ConfigDaoHelper.getInstance().delete(daoBean);
                    break;
                }
            }
        }
    }

    /**
     * 设置令牌
     *
     * @param tokenResult 令牌
     */
    public synchronized void setToken(TokenResult tokenResult) {
        // The token is persisted first and then cached, so later getTokenResult calls return this
        // object without parsing again.
        SharedPreferencesUtil.set(BizApplication.getAppContext(), "USER_INFO", "token", GsonUtil.toJson(tokenResult));
        this.tokenResult = tokenResult;
    }

    /**
     * The stored token is parsed once and then reused; setToken replaces the cached copy.
     */
    public synchronized TokenResult getTokenResult() {
        String tokenStr = SharedPreferencesUtil.get(BizApplication.getAppContext(), "USER_INFO", "token");
        // When nothing is cached and nothing is stored, null is returned.
        if (tokenResult == null && !TextUtils.isEmpty(tokenStr)) {
            tokenResult = (TokenResult) GsonUtil.fromJson(tokenStr, new TypeToken<TokenResult>() {
            }.getRawType());
        }
        return tokenResult;
    }

    /**
     * token是否过期
     */
    public synchronized boolean isTokenExpire() {
        TokenResult tokenResult1 = getTokenResult();
        // Compares against currentTimeMillis, so expire_time is read as epoch milliseconds; the
        // token counts as expired once that instant is reached.
        return System.currentTimeMillis() >= tokenResult1.expire_time;
    }

    /**
     * 保存用户信息
     */
    public synchronized void setUserInfo(UserInfo userInfo) {
        // Only the stored JSON is written; the userInfo field is left as it is, and getUser parses
        // this JSON only while that field is null.
        SharedPreferencesUtil.set(BizApplication.getAppContext(), "USER_INFO", "userInfo", GsonUtil.toJson(userInfo));
    }

    public UserInfo getUser() {
        String userInfoStr = SharedPreferencesUtil.get(BizApplication.getAppContext(), "USER_INFO", "userInfo");
        // Same pattern as the token: parse once, then serve the cached object.
        if (userInfo == null && !TextUtils.isEmpty(userInfoStr)) {
            userInfo = GsonUtil.fromJson(userInfoStr, new TypeToken<UserInfo>() {
            }.getType());
        }
        return userInfo;
    }

    /**
     * 退出登录，清除本地用户信息
     */
    public synchronized void loginOut() {
        // The user id is read before anything is cleared, so the request carries it. The response
        // and any error are ignored, and the local clearing below runs at once without waiting, so
        // the user is logged out locally whatever the server answers.
        loginOutUser(getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseJson<Object>>() {
                    @Override
                    public void accept(ResponseJson<Object> stringRet) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
        BindPhoneViewModel.clearBindPhoneSp(BizApplication.getAppContext());
        // Storing "" and then nulling the field means getUser returns null from now on, so isLogin
        // and isAutoLogin both return false.
        SharedPreferencesUtil.set(BizApplication.getAppContext(), "USER_INFO", "userInfo", "");
        SharedPreferencesUtil.set(BizApplication.getAppContext(), "ORDER_LIST", "orderList", "");
        // Clears the auth token that login put into LocationCache.
        LocationCache.getInstance().setAuthToken("");
        userInfo = null;
    }

    /**
     * Posts the user id as a public parameter over https; the request is only sent when the
     * returned Observable is subscribed.
     */
    public static Observable<ResponseJson<Object>> loginOutUser(String userId) {
        return Request.<ResponseJson<Object>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_user_login_out)
                .https(true)
                .addPublicPara("userId", userId)
                .setToJsonType(new TypeToken<ResponseJson<Object>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Sends the stored token and the device utdid as pushToken. On an ok reply the returned user
     * is stored and the order list is refreshed; these side effects happen only when the caller
     * subscribes.
     */
    public static Observable<ResponseJson<UserInfo>> autoLogin() {
        return Request.<ResponseJson<UserInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .addBody("token", UserModel.getInstance().getToken())
                .addBody("pushToken", UTDevice.getUtdid(BizApplication.getAppContext()))
                .url(R.string.api_user_auto_login)
                .https(true)
                .userId(UserModel.getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<UserInfo>>() {
                }.getType())
                .requestPI()
                .map(responseJson -> {
                    if (responseJson.isOk()) {
                        UserModel.getInstance().setUserInfo(responseJson.data);
                        getInstance().updateLoginMyUserOrder();
                    }
                    return responseJson;
                });
    }

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     * @param loginWay 登录方式
     * @return UserInfo
     */
    public static Observable<ResponseJson<UserInfo>> login(String username, String password, String loginWay) {
        // Chains three steps: request a token, then fetch the user detail, then store the user.
        // The password is encrypted with AES.toAesPwd before it is sent.
        return Request.<ResponseJson<TokenResult>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .addBody("username", username)
                .addBody("password", AES.toAesPwd(password))
                .addBody("loginWay", loginWay)
                .addBody("pushToken", UTDevice.getUtdid(BizApplication.getAppContext()))
                .url(R.string.api_user_login)
                .https(true)
                .setToJsonType(new TypeToken<ResponseJson<TokenResult>>() {
                }.getType())
                .requestPI()
                .map(tokenResult -> {
                    // The token and the LocationCache auth token are both set before the detail
                    // request below is made.
                    if (tokenResult.isOk() && tokenResult.data != null) {
                        UserModel.getInstance().setToken(tokenResult.data);
                        LocationCache.getInstance().setAuthToken(tokenResult.data.access_token);
                    }
                    return tokenResult;
                })
                .flatMap(json -> {
                    // On failure the code and msg are copied into an empty ResponseJson<UserInfo>,
                    // so the subscriber always gets one type; its data stays null.
                    if (json.isOk()) {
                        return getUserDetail(username);
                    }
                    ResponseJson<UserInfo> responseJson = new ResponseJson<>();
                    responseJson.code = json.code;
                    responseJson.msg = json.msg;
                    return Observable.just(responseJson);
                })
                .map(json -> {
                    // The user is stored and the orders refreshed only when the detail reply is ok
                    // and carries data.
                    if (json.isOk() && json.data != null) {
                        UserModel.getInstance().setUserInfo(json.data);
                        getInstance().updateLoginMyUserOrder();
                    }
                    return json;
                });
    }

    /**
     * 用户详情
     *
     * @param username 用户名
     * @return UserInfo
     */
    public static Observable<ResponseJson<UserInfo>> getUserDetail(String username) {
        // A GET request in which the username is passed through userId.
        return Request.<ResponseJson<UserInfo>>builder()
                .restMethod(RestMethodEnum.GET)
                .url(R.string.api_user_detail)
                .userId(username)
                .setToJsonType(new TypeToken<ResponseJson<UserInfo>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Nothing is saved until subscription; the row always uses the id "0" and type
     * TYPE_LOGIN_NAME, and the Observable emits true once, then completes.
     */
    public static Observable<Boolean> saveLoginMobile(String mobile) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                ConfigBean daoBean = new ConfigBean();
                daoBean.setCache(mobile);
                daoBean.setId("0");
                daoBean.setTs(System.currentTimeMillis());
                daoBean.setType("TYPE_LOGIN_NAME");
                ConfigDaoHelper.getInstance().addData(daoBean);
                e.onNext(true);
                e.onComplete();
            }
        });
    }

    /**
     * Always emits exactly one string: the stored mobile, or "" when there is no row or its cache
     * is null.
     */
    public static Observable<String> loginMobile() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                ConfigBean daoBean = ConfigDaoHelper.getInstance().queryByType("TYPE_LOGIN_NAME");
                if (daoBean != null) {
                    e.onNext(daoBean.getCache() == null ? "" : daoBean.getCache());
                } else {
                    e.onNext("");
                }
                e.onComplete();
            }
        });
    }


    /**
     * Shared by both order refreshes; each clears it first, which disposes any pending refresh, so
     * only the latest request can deliver a result.
     */
    private final CompositeDisposable subscription = new CompositeDisposable();

    public String getEntityName() {
        // May return null when a user exists but its entityName is null.
        return getUser() == null ? "" : getUser().entityName;
    }

    /**
     * Posts MyOrderUpdateEvent only for an ok reply; errors are swallowed and post nothing.
     */
    public void updateMyUserOrder() {
        subscription.clear();
        subscription.add(OrderModel.myOrderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseJson -> {
                    if (responseJson.isOk()) {
                        EventBus.getDefault().post(new MyOrderUpdateEvent());
                    }
                }, throwable -> {
                }));

    }

    /**
     * Unlike updateMyUserOrder, it posts LoginUpdateOrderEvent for any reply, ok or not; errors
     * are swallowed and post nothing.
     */
    public void updateLoginMyUserOrder() {
        subscription.clear();
        subscription.add(OrderModel.myOrderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseJson -> {
                    EventBus.getDefault().post(new LoginUpdateOrderEvent());
                }, throwable -> {

                }));

    }


    /**
     * Never returns null: an empty list comes back when nothing is stored or the parse gives null.
     */
    public List<OrderDetailInfo> getMyOrderList() {
        List<OrderDetailInfo> orderInfoList = null;
        String orderListStr = SharedPreferencesUtil.get(BizApplication.getAppContext(), "ORDER_LIST", "orderList");
        if (!TextUtils.isEmpty(orderListStr)) {
            orderInfoList = GsonUtil.fromJson(orderListStr, new TypeToken<List<OrderDetailInfo>>() {
            }.getType());
        }
        if (orderInfoList == null) {
            return Lists.newArrayList();
        } else {
            return orderInfoList;
        }
    }

    /**
     * True as soon as one order has deliveryStatus above 2; for example statuses 1 and 3 give
     * true, while 1 and 2 give false.
     */
    public boolean isExecOrder() {
        List<OrderDetailInfo> orderList = getMyOrderList();
        if (orderList == null || orderList.size() == 0) {
            return false;
        } else {
            for (OrderDetailInfo order : orderList) {
                if (order.deliveryStatus > 2) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * The list is saved before isExecOrder runs, so the check sees the new orders. When there is
     * no such order the client is left untouched and the callbacks are simply notified.
     */
    public void setMyOrderList(List<OrderDetailInfo> orderList) {
        SharedPreferencesUtil.set(BizApplication.getAppContext(), "ORDER_LIST", "orderList", GsonUtil.toJson(orderList));
        if (isExecOrder()) {
            // When the client is already started and the interval check passes, it is left running
            // and only the registered listeners are told of this change.
            if (EyesUtils.getInstance(BaseApplication.getAppContext()).isStart() && EyesUtils.getInstance(BaseApplication.getAppContext()).checkTimeInterval(InitModel.getInstance().getCollectTime(), InitModel.getInstance().getReportTime())) {
                orderListChange();
                return;
            } else {
                // Stop, set the params, then start, so the client runs again with the current
                // entity name and the collect and report times.
                EyesUtils.getInstance(BaseApplication.getAppContext()).stopClient();
                EyesUtils.getInstance(BaseApplication.getAppContext()).setInitParams(getEntityName(), InitModel.getInstance().getCollectTime(), InitModel.getInstance().getReportTime());
                EyesUtils.getInstance(BaseApplication.getAppContext()).startClient();
            }
        }
        orderListChange();
    }

    /**
     * A plain list with no locking; the same callback can be added more than once and will then be
     * notified once per entry.
     */
    private List<Consumer<List<OrderDetailInfo>>> listOrderListChange = Lists.newArrayList();

    /**
     * A new callback receives the stored list at once on the main thread when that list is
     * non-empty, so it does not have to wait for the next save.
     */
    public void addOrderListChange(Consumer<List<OrderDetailInfo>> callback) {
        listOrderListChange.add(callback);
        if (callback != null && getMyOrderList() != null && getMyOrderList().size() > 0) {
            Observable.just(getMyOrderList())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback, throwable -> {
                    });
        }
    }

    public void removeOrderListChange(Consumer<List<OrderDetailInfo>> callback) {
        // Removes only the first equal entry, so a callback that was added twice stays registered
        // once.
        if (listOrderListChange.contains(callback)) {
            listOrderListChange.remove(callback);
        }
    }

    private void orderListChange() {
        if (listOrderListChange.size() > 0) {
            // Each callback gets its own freshly parsed copy of the stored list on the main
            // thread, and errors thrown by the callback are swallowed.
            for (Consumer<List<OrderDetailInfo>> callback : listOrderListChange) {
                Observable.just(getMyOrderList())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback, throwable -> {
                        });
            }
        }
    }

    /**
     * Posts the given mobile number to the voice-center endpoint with the current user id;
     * callMemberId uses the same endpoint but sends memberId instead.
     */
    public static Observable<ResponseJson<RelativeVirtualMobileInfo>> call(String driverTel) {
        return HttpRequest.<ResponseJson<RelativeVirtualMobileInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_voice_center_call_no_order)
                .addBody("mobile", driverTel)
                .userId(getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<RelativeVirtualMobileInfo>>() {
                }.getType())
                .requestPI();
    }

    public static Observable<ResponseJson<RelativeVirtualMobileInfo>> callMemberId(String memberId) {
        return HttpRequest.<ResponseJson<RelativeVirtualMobileInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_voice_center_call_no_order)
                .addBody("memberId", memberId)
                .userId(getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<RelativeVirtualMobileInfo>>() {
                }.getType())
                .requestPI();
    }

    /**
     * Looks up a member's telephone by memberId, with the request tagged with the current user id.
     */
    public static Observable<ResponseJson<MemberTelEntity>> searchMember(String memberId) {
        return HttpRequest.<ResponseJson<MemberTelEntity>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_search_member_tel)
                .addBody("memberId", memberId)
                .userId(getInstance().getUserId())
                .setToJsonType(new TypeToken<ResponseJson<MemberTelEntity>>() {
                }.getType())
                .requestPI();
    }

    public static String replaceNumber(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        // Each run of digits becomes a single "*"; for example "call 138 0000" becomes "call * *",
        // and null or empty input gives "".
        return message.replaceAll("\\d+", "*");
    }

}

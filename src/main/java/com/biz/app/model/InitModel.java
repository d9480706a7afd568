/*
 * Keeps one process-wide InitInfo that comes from the server and is mirrored in a local config
 * table, and serves settings from it with fallbacks. The first getInstance call builds the
 * singleton, and its constructor starts loading the row with id INIT_ID and type TYPE_INIT. init()
 * fetches fresh data, sets it on the singleton and overwrites that row. Until either path sets
 * initinfo, the timing getters return integer resources and the list getters return new empty
 * lists. Upgrade data lives only in the table under UPGRADE_ID and TYPE_UPGRADE: upgrade() writes
 * it, getUpgrade() reads it and cancelUpgrade() deletes it.
 */
package com.biz.app.model;

import com.biz.app.R;
import com.biz.app.dao.ConfigBean;
import com.biz.app.model.db.ConfigDaoHelper;
import com.biz.app.model.entity.DataValueInfo;
import com.biz.app.model.entity.InitInfo;
import com.biz.app.model.entity.LoginPlatformTypeEntity;
import com.biz.app.model.entity.UpgradeInfo;
import com.biz.application.BaseApplication;
import com.biz.http.ResponseJson;
import com.biz.http.RestMethodEnum;
import com.biz.image.upload.TextErrorException;
import com.biz.util.GsonUtil;
import com.biz.util.Lists;
import com.biz.util.RxUtil;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.List;

public class InitModel {
    /**
     * Returns the resource default while initinfo is null, for example before the cache load or
     * init() has finished. After that it returns the server's value.
     */
    public int getCollectTime() {
        return initinfo == null ? BaseApplication.getAppContext().getResources().getInteger(R.integer.time_collect) : initinfo.getCollectTime();
    }

    public int getReportTime() {
        return initinfo == null ? BaseApplication.getAppContext().getResources().getInteger(R.integer.time_report) : initinfo.getReportTime();
    }

    /**
     * init() calls this on an OK response, replacing whatever the cache loader had set.
     */
    public void setInitinfo(InitInfo initinfo) {
        this.initinfo = initinfo;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each building an instance. The volatile
     * field makes the finished object visible to other threads.
     */
    public static InitModel getInstance() {
        if (initModel == null) {
            synchronized (InitModel.class) {
                if (initModel == null) {
                    initModel = new InitModel();
                }
            }
        }
        return initModel;
    }

    private static volatile InitModel initModel;
    /**
     * Null until the cache loader or init() assigns it. isInit and every getter test it first.
     */
    private InitInfo initinfo;

    /**
     * Each reason getter returns a new empty list when initinfo or its field is null, so callers
     * need no null check. Otherwise it returns InitInfo's own list object.
     */
    public List<DataValueInfo> getRejectReason() {
        if (initinfo == null || initinfo.rejectReason == null) {
            return Lists.<DataValueInfo>newArrayList();
        }
        return initinfo.rejectReason;
    }

    public List<DataValueInfo> getOverdueReason() {
        if (initinfo == null || initinfo.overdueReason == null) {
            return Lists.<DataValueInfo>newArrayList();
        }
        return initinfo.overdueReason;
    }

    public List<DataValueInfo> getDelayedReason() {
        if (initinfo == null || initinfo.delayedReason == null) {
            return Lists.<DataValueInfo>newArrayList();
        }
        return initinfo.delayedReason;
    }

    public List<DataValueInfo> getSectionReason() {
        if (initinfo == null || initinfo.sectionReason == null) {
            return Lists.<DataValueInfo>newArrayList();
        }
        return initinfo.sectionReason;
    }

    public List<LoginPlatformTypeEntity> getLoginWay() {
        if (initinfo == null || initinfo.loginWays == null) {
            return Lists.<LoginPlatformTypeEntity>newArrayList();
        }
        return initinfo.loginWays;
    }

    public boolean isInit() {
        return this.initinfo != null;
    }

    /**
     * Loads on a new thread, so initinfo stays null and isInit returns false until the read
     * finishes or init() sets it.
     */
    public InitModel() {
        // restore the cached init info from the local config table
        RxUtil.newThreadSubscribe(Observable.create((ObservableEmitter<InitInfo> e) -> {
                    // If no row exists, info stays null and falls through to the error below.
                    ConfigBean bean = ConfigDaoHelper.getInstance().queryByType("INIT_ID", "TYPE_INIT");
                    InitInfo info = null;
                    if (bean != null) {
                        try {
                            info = GsonUtil.fromJson(bean.getCache(), new TypeToken<InitInfo>() {
                            }.getType());
                        } catch (Exception e1) {
                            // Unparsable cached JSON is handled the same as having no cache.
                            info = null;
                        }
                    }
                    if (info != null) {
                        e.onNext(info);
                        e.onComplete();
                    } else {
                        // Goes down the error path. The empty error handler below ignores it, so
                        // initinfo just stays null.
                        throw new TextErrorException("init is null");
                    }
                }),
                info -> {
                    // Info that init() set meanwhile is newer than the cache, so it stays.
                    if (initinfo == null) {
                        initinfo = info;
                    }
                }, e -> {
                });
    }

    /**
     * Writes the response data as JSON to the upgrade row and emits true once the write is done.
     */
    public static Observable<Boolean> upgrade() {
        return HttpRequest.<ResponseJson<UpgradeInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_init_upgrade)
                .setToJsonType(new TypeToken<ResponseJson<UpgradeInfo>>() {
                }.getType())
                .requestPI().map(responseJson -> {
                    ConfigBean bean = new ConfigBean();
                    bean.setId("UPGRADE_ID");
                    bean.setType("TYPE_UPGRADE");
                    bean.setCache(GsonUtil.toJson(responseJson.data));
                    // Uses the same fixed id and type that getUpgrade and cancelUpgrade query by.
                    ConfigDaoHelper.getInstance().addData(bean);
                    return true;
                });
    }

    public static Observable<ResponseJson<InitInfo>> init() {
        return HttpRequest.<ResponseJson<InitInfo>>builder()
                .restMethod(RestMethodEnum.REST_POST)
                .url(R.string.api_init)
                .setToJsonType(new TypeToken<ResponseJson<InitInfo>>() {
                }.getType())
                .requestPI().map(resp -> {
                    // Only OK responses update memory and the cache. Any other response is passed
                    // on unchanged for the caller to handle.
                    if (resp.isOk()) {
                        // Setting the singleton first also means a cache load still in progress
                        // leaves this value alone, because that callback only fills a null
                        // initinfo.
                        InitModel.getInstance().setInitinfo(resp.data);
                        ConfigBean bean = new ConfigBean();
                        bean.setId("INIT_ID");
                        bean.setType("TYPE_INIT");
                        bean.setCache(GsonUtil.toJson(resp.data));
                        ConfigDaoHelper.getInstance().addData(bean);
                    }
                    return resp;
                });
    }

    public static Observable<UpgradeInfo> getUpgrade() {
        return Observable.create((ObservableEmitter<UpgradeInfo> e) -> {
            ConfigBean bean = ConfigDaoHelper.getInstance().queryByType("UPGRADE_ID", "TYPE_UPGRADE");
            UpgradeInfo info = null;
            if (bean != null) {
                try {
                    info = GsonUtil.fromJson(bean.getCache(), new TypeToken<UpgradeInfo>() {
                    }.getType());
                } catch (Exception ex) {
                    info = null;
                }
            }
            // info stays null when there is no row or the cache cannot be parsed, and that value
            // is what gets emitted.
            e.onNext(info);
            e.onComplete();
        });
    }

    public static Observable<Boolean> cancelUpgrade() {
        // Deletion is skipped when no row exists, and true is emitted either way, so callers
        // cannot tell whether anything was removed.
        return Observable.create((ObservableEmitter<Boolean> e) -> {
            ConfigBean bean = ConfigDaoHelper.getInstance().queryByType("UPGRADE_ID", "TYPE_UPGRADE");
            if (bean != null) {
                ConfigDaoHelper.getInstance().delete(bean);
            }
            e.onNext(true);
            e.onComplete();
        });
    }
}

/*
 * Keeps one process-wide Baidu trace client and its Trace, built on the first getInstance call.
 * Building the Trace reads the service id from a string resource and turns off object storage. The
 * client starts at a 3 s gather and 20 s pack interval, in high-accuracy mode over HTTP. Callers
 * set the entity name and intervals with setEntityName or setInitParams, then call startClient.
 * The default listener starts gathering once the trace start callback reports code 0. The isStart
 * flag follows the start and stop calls, not the callbacks.
 */
package com.biz.app.map;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.model.LocationMode;
import com.baidu.trace.model.OnCustomAttributeListener;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProtocolType;
import com.baidu.trace.model.PushMessage;
import com.biz.app.R;

/**
 * 云迹LBS相关
 */

public class EyesUtils {
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile EyesUtils mEyesUtils;
    private Application mApplication;
    private LBSTraceClient mClient;
    private Trace mTrace;

    private OnTraceListener onTraceListener;
    private OnCustomAttributeListener onCustomAttributeListener;
    private int gatherInterval, packInterval;
    private int queryLocCount = 0;
    private String mEntityName;

    private static int traceType = 2;

    /**
     * 查询轨迹点数量
     */
    private static int QUERY_LOC_COUNT = 3;

    private EyesUtils(Application application) {
        this.mApplication = application;
        mTrace = new Trace();
        mTrace.setServiceId(getServiceId());
        if (!TextUtils.isEmpty(mEntityName)) {
            mTrace.setEntityName(mEntityName);
        }
        // 不开启图像存储
        mTrace.setNeedObjectStorage(false);
        initClient();
    }

    private boolean isStart = false;

    /**
     * True only when both values equal those stored by the last setInitParams call. Both fields
     * are 0 until then. After setInitParams(5, 30), (5, 30) gives true and (5, 60) gives false.
     */
    public boolean checkTimeInterval(int gatherInterval, int packInterval) {
        return this.gatherInterval == gatherInterval && this.packInterval == packInterval;
    }

    private void initClient() {
        mClient = new LBSTraceClient(mApplication);
        // These defaults are not copied into gatherInterval and packInterval, so checkTimeInterval
        // does not see them.
        mClient.setInterval(3, 20);
        // 设置定位模式
        mClient.setLocationMode(LocationMode.High_Accuracy);
        // 设置http请求协议类型
        mClient.setProtocolType(ProtocolType.HTTP);
    }


    /**
     * The application argument is used only when the instance is first created. Later calls return
     * the existing instance, whatever they pass.
     */
    public static EyesUtils getInstance(Application application) {
        if (mEyesUtils == null) {
            synchronized (EyesUtils.class) {
                if (mEyesUtils == null) {
                    mEyesUtils = new EyesUtils(application);
                }
            }
        }
        return mEyesUtils;
    }

    public int getServiceId() {
        // Integer.valueOf throws NumberFormatException if the resource text is not a decimal
        // integer.
        return Integer.valueOf(mApplication.getString(R.string.baidu_serviceId));
    }

    public void setEntityName(String entityName) {
        this.mEntityName = entityName;
        // The Trace is updated too, so the next startTrace uses the new name.
        mTrace.setEntityName(mEntityName);
    }

    /**
     * 设置基本参数，在开启服务前
     *
     * @param entityName  entity标识
     * @param gather      采集周期（单位 : 秒）
     * @param packTimeout 打包回传周期（单位 : 秒）
     */
    public void setInitParams(String entityName, int gather, int packTimeout) {
        this.mEntityName = entityName;
        this.gatherInterval = gather;
        this.packInterval = packTimeout;
        this.mTrace.setEntityName(mEntityName);
        // 设置采集周期以及回传周期
        this.mClient.setInterval(gather, packTimeout);
        // 设置自定义属性
        if (onCustomAttributeListener != null)
            this.mClient.setOnCustomAttributeListener(onCustomAttributeListener);
    }

    /**
     * @param gather      采集周期（单位 : 秒）
     * @param packTimeout 打包回传周期（单位 : 秒）
     */
    public void setInitParams(int gather, int packTimeout) {
        this.gatherInterval = gather;
        this.packInterval = packTimeout;
        this.mClient.setInterval(gather, packTimeout);
    }

    public void setClientCustomAttribute(OnCustomAttributeListener onCustomAttributeListener) {
        // A null listener is stored, but it is not passed to the client.
        setOnCustomAttributeListener(onCustomAttributeListener);
        // 设置自定义属性
        if (onCustomAttributeListener != null)
            mClient.setOnCustomAttributeListener(onCustomAttributeListener);
    }

    /**
     * 开启服务
     */
    public void startClient() {
        // 启动服务
        if (onTraceListener == null) {
            initOnTraceListener();
        }
        if (mClient == null)
            initClient();
        // The same Trace and listener objects must later go to stopClient, so they stay in fields.
        mClient.startTrace(mTrace, onTraceListener);
        // This is set as soon as the call is made, before any callback confirms the start.
        isStart = true;
    }

    /**
     * 开启采集
     */
    public void startGather() {
        // 开启采集
        if (onTraceListener == null) {
            initOnTraceListener();
        }
        if (mClient == null)
            initClient();
        mClient.startGather(onTraceListener);
    }

    /**
     * 关闭服务
     */
    public void stopClient() {
        if (onTraceListener == null) {
            // Returns silently when no listener was ever created or set, so nothing is stopped.
            return;
        }
        // 停止服务
        mClient.stopTrace(mTrace, onTraceListener);
        isStart = false;
    }

    /**
     * 停止采集
     */
    public void stopGather() {
        if (onTraceListener == null) {
            return;
        }
        // 停止采集
        mClient.stopGather(onTraceListener);
        // This also clears isStart, even though the trace service itself keeps running.
        isStart = false;
    }


    /**
     * 判断当前服务是否开启
     */
    public boolean isStart() {
        return isStart;
    }

    private void initOnTraceListener() {
        onTraceListener = new OnTraceListener() {
            @Override
            public void onBindServiceCallback(int i, String s) {

            }

            @Override
            public void onInitBOSCallback(int i, String s) {

            }

            @Override
            public void onStartTraceCallback(int i, String s) {
                // 服务启动成功后开启采集
                if (i == 0) {
                    // A code of 0 means success. Gathering reuses this same listener.
                    startGather();
                }
            }

            @Override
            public void onStopTraceCallback(int i, String s) {
            }

            @Override
            public void onStartGatherCallback(int i, String s) {
            }

            @Override
            public void onStopGatherCallback(int i, String s) {
            }

            @Override
            public void onPushCallback(byte b, PushMessage pushMessage) {

            }
        };
    }


    public void setOnTraceListener(OnTraceListener onTraceListener) {
        // This replaces the default listener, so gathering no longer starts on its own after
        // startClient.
        this.onTraceListener = onTraceListener;
    }

    public void setOnCustomAttributeListener(OnCustomAttributeListener onCustomAttributeListener) {
        this.onCustomAttributeListener = onCustomAttributeListener;
    }
}

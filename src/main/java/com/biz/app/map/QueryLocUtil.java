package com.biz.app.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.biz.app.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One-shot location query. Each queryLoc asks for one fix; a successful fix is stored with
 * UserModel.setUserLatLon before the callbacks run. Callbacks run on the main thread, and every
 * callback waiting when the fix (or the timeout) arrives gets the same result, so the method can
 * be called again while a query is running.
 */
public class QueryLocUtil {

    /**
     * A query with no fix after this long reports failure, in ms.
     */
    private static final long TIMEOUT = 15000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Callback> mCallbacks = new ArrayList<>();
    private LocationHelper mLocationHelper;

    private final Runnable mTimeout = () -> finish(false);

    public QueryLocUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public void queryLoc(Callback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, TIMEOUT);
        if (mLocationHelper == null) {
            // The helper starts locating when it is created.
            mLocationHelper = new LocationHelper(mContext, this::onReceiveLocation, false);
        } else {
            mLocationHelper.start();
        }
    }

    private void onReceiveLocation(BDLocation location) {
        boolean success = LocationHelper.isSuccess(location);
        if (success) {
            UserModel.getInstance().setUserLatLon(location.getLatitude(), location.getLongitude());
        }
        finish(success);
    }

    private void finish(boolean success) {
        mHandler.removeCallbacks(mTimeout);
        if (mLocationHelper != null) {
            mLocationHelper.stop();
        }
        List<Callback> callbacks = new ArrayList<>(mCallbacks);
        mCallbacks.clear();
        for (Callback callback : callbacks) {
            callback.onResult(success);
        }
    }

    /**
     * Non-null once queryLoc has been called, also after a failed query; it holds the last
     * successful fix.
     */
    public LocationHelper getLocationHelper() {
        return mLocationHelper;
    }

    /**
     * Stops locating and drops the waiting callbacks.
     */
    public void onDestroyView() {
        stop();
    }

    /**
     * Stops locating and drops the waiting callbacks.
     */
    public void stop() {
        mHandler.removeCallbacks(mTimeout);
        mCallbacks.clear();
        if (mLocationHelper != null) {
            mLocationHelper.stop();
        }
    }

    public interface Callback {
        void onResult(boolean success);
    }
}

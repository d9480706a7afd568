package com.baidu.mapapi.walknavi.adapter;

import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;

/**
 * Stand-in for the Baidu walk navigation SDK route-plan callback.
 */
public interface IWRoutePlanListener {

    void onRoutePlanStart();

    void onRoutePlanSuccess();

    void onRoutePlanFail(WalkRoutePlanError error);
}

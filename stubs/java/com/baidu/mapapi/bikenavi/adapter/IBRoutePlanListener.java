package com.baidu.mapapi.bikenavi.adapter;

import com.baidu.mapapi.bikenavi.model.BikeRoutePlanError;

/**
 * Stand-in for the Baidu bike navigation SDK route-plan callback.
 */
public interface IBRoutePlanListener {

    void onRoutePlanStart();

    void onRoutePlanSuccess();

    void onRoutePlanFail(BikeRoutePlanError error);
}

package com.baidu.navisdk.adapter;

/**
 * Stand-in for the Baidu navigation SDK settings manager.
 */
public interface IBNCommonSettingManager {

    void setMultiRouteEnable(boolean enable);
}

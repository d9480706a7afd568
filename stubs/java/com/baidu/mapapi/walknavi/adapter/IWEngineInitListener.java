package com.baidu.mapapi.walknavi.adapter;

/**
 * Stand-in for the Baidu walk navigation SDK engine-init callback.
 */
public interface IWEngineInitListener {

    void engineInitSuccess();

    void engineInitFail();
}

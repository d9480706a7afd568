package com.baidu.mapapi.bikenavi.adapter;

/**
 * Stand-in for the Baidu bike navigation SDK engine-init callback.
 */
public interface IBEngineInitListener {

    void engineInitSuccess();

    void engineInitFail();
}

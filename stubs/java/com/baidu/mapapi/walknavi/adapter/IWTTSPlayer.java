package com.baidu.mapapi.walknavi.adapter;

/**
 * Stand-in for the Baidu walk navigation SDK voice-prompt player.
 */
public interface IWTTSPlayer {

    int playTTSText(String text, boolean flag);
}

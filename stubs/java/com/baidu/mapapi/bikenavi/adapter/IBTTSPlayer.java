package com.baidu.mapapi.bikenavi.adapter;

/**
 * Stand-in for the Baidu bike navigation SDK voice-prompt player.
 */
public interface IBTTSPlayer {

    int playTTSText(String text, boolean flag);
}

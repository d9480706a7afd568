package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK synthesis mode.
 */
public enum TtsMode {
    MIX
}

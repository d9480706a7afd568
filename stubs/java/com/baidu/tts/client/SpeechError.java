package com.baidu.tts.client;

/**
 * Stand-in for the Baidu TTS SDK error.
 */
public class SpeechError {

    public int code;
    public String description;
}

package com.baidu.tts.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu TTS SDK synthesiser: records its settings and returns 0 (success); it
 * produces no sound.
 */
public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "spid";

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode mode;
    private final Map<String, String> params = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    /**
     * This stub checks nothing and always returns 0; the real SDK verifies the app keys here and
     * can report failure.
     */
    public int auth(TtsMode mode) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode mode) {
        this.mode = mode;
        return 0;
    }
}

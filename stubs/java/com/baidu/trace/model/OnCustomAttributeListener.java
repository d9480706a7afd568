package com.baidu.trace.model;

import java.util.Map;

/**
 * Stand-in for the Baidu trace SDK custom-attribute source, asked on every upload.
 */
public interface OnCustomAttributeListener {

    Map<String, String> onTrackAttributeCallback();

    Map<String, String> onTrackAttributeCallback(long currentTime);
}

package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK positioning mode.
 */
public enum LocationMode {
    High_Accuracy
}

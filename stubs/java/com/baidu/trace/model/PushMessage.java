package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK server push message; the stand-in receives no pushes.
 */
public class PushMessage {
}

package com.baidu.trace.model;

/**
 * Stand-in for the Baidu trace SDK upload protocol.
 */
public enum ProtocolType {
    HTTP
}

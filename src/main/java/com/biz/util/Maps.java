/*
 * Creates an empty HashMap with its types inferred from the call site.
 */
package com.biz.util;

import java.util.HashMap;

/**
 * HashMap factory.
 */
public class Maps {
    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}

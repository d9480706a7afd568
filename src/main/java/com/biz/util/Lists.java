/*
 * Factories for mutable ArrayLists; the varargs form sizes the list to the element count and
 * treats a null array as empty.
 */
package com.biz.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * ArrayList factories.
 */
public class Lists {
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        ArrayList<E> list = new ArrayList<>(elements == null ? 0 : elements.length);
        if (elements != null) {
            Collections.addAll(list, elements);
        }
        return list;
    }
}

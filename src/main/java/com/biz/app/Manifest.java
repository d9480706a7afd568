/*
 * Collects the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them without repeating the literal strings.
 */
package com.biz.app;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.biz.app.permission.C2D_MESSAGE";
        public static final java.lang.String MESSAGE = "com.biz.app.push.permission.MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE = "com.biz.app.permission.MIPUSH_RECEIVE";
    }
}

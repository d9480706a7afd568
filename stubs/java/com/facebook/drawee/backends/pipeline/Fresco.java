// Stand-in for Fresco's com.facebook.drawee.backends.pipeline.Fresco: initialize is a no-op (no native
// image pipeline here).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}

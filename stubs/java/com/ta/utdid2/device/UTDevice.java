// Stand-in for the Alibaba UTDID SDK's com.ta.utdid2.device.UTDevice: a stable per-install device id,
// a random UUID made on first use and kept in the app's SharedPreferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {

    private static final String PREFS = "stub_utdid";
    private static final String KEY = "utdid";

    /**
     * Returns this install's device id, creating it on the first call.
     */
    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY, null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, utdid).commit();
        }
        return utdid;
    }

    /**
     * The same id as {@link #getUtdid(Context)}; the id never changes within one install.
     */
    public static String getUtdidForUpdate(Context context) {
        return getUtdid(context);
    }
}

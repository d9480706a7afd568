// Stand-in for the Alibaba UTDID SDK's com.ut.device.UTDevice: the same per-install device id as
// com.ta.utdid2.device.UTDevice.
package com.ut.device;

import android.content.Context;

public class UTDevice {

    public static String getUtdid(Context context) {
        return com.ta.utdid2.device.UTDevice.getUtdid(context);
    }
}

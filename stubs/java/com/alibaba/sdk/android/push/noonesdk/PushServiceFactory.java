/*
 * Stand-in for the Aliyun push SDK: PushServiceFactory, which hands out the one CloudPushService.
 * No push channel runs here: registration answers with a stable device id (setting
 * stub.push.deviceId, by default one derived from the package name), alias calls answer with the
 * alias. Answers come on the main looper. The channel's side is kept: the aliases bound to this
 * device (aliases, a live set).
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class PushServiceFactory {

    private static final PushService SERVICE = new PushService();

    /**
     * Nothing to set up without a push channel.
     */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /**
     * The aliases bound to this device.
     */
    public static Set<String> aliases() {
        return SERVICE.aliases;
    }

    private static class PushService implements CloudPushService {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Set<String> aliases = Collections.synchronizedSet(new LinkedHashSet<>());

        /**
         * There is no SDK log to switch.
         */
        @Override
        public void setDebug(boolean debug) {
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            String deviceId = System.getProperty("stub.push.deviceId", UUID.nameUUIDFromBytes(
                    context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
            answer(callback, deviceId);
        }

        @Override
        public void addAlias(String alias, CommonCallback callback) {
            aliases.add(alias);
            answer(callback, alias);
        }

        @Override
        public void removeAlias(String alias, CommonCallback callback) {
            aliases.remove(alias);
            answer(callback, alias);
        }

        private void answer(CommonCallback callback, String response) {
            if (callback != null) {
                handler.post(() -> callback.onSuccess(response));
            }
        }
    }
}

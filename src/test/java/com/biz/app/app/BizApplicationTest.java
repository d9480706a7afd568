/*
 * Checks the state that BizApplication.onCreate leaves behind under Robolectric. Both
 * BaseApplication and the map SDK hold the application itself as their context, and the device id
 * sent with requests is the UTDevice id. The database session has a ConfigBean DAO, HTTP logging
 * starts off, and notification channel "1001" exists with high importance and a fixed nine-step
 * vibration pattern.
 */
package com.biz.app.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.biz.app.model.db.DatabaseLoader;
import com.biz.application.BaseApplication;
import com.biz.http.HttpConfig;
import com.biz.http.ParaAndroidConfig;
import com.ta.utdid2.device.UTDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * The application's onCreate, run as the system runs it before the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BizApplicationTest {

    @Test
    public void onCreateInitialisesEveryPart() {
        // Robolectric has already built this application from the manifest and run its onCreate,
        // so the test only reads the state it left.
        BizApplication app = (BizApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getAppContext());
        assertSame(app, SDKInitializer.getContext());
        assertEquals(UTDevice.getUtdid(app), ParaAndroidConfig.getInstance().deviceId);
        assertNotNull(DatabaseLoader.getDaoSession().getConfigBeanDao());
        assertFalse(HttpConfig.isLog());

        // getNotificationChannel returns null for an unknown id, so a missing channel surfaces as
        // a NullPointerException on the next line rather than as a failed assertion.
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("1001");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertArrayEquals(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}, channel.getVibrationPattern());
    }
}

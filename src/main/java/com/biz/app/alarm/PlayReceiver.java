/*
 * Turns the play broadcast into a sounded notification through NotificationUtils, taking the
 * sound, title and text from the intent's extras.
 */
package com.biz.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.biz.app.R;
import com.biz.util.LogUtil;

public class PlayReceiver extends BroadcastReceiver {

    public static final String ACTION_PLAY = "com.biz.action.PLAY";

    NotificationUtils notificationUtils;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // The action is compared ignoring case; any other action is dropped without effect.
        if (ACTION_PLAY.equalsIgnoreCase(intent.getAction())){
            LogUtil.print(intent.getAction());
            // The sound's raw resource id travels in the EXTRA_UID extra, with raw_will_expect as
            // the default. Title and text are null when their extras are missing.
            int sound = intent.getIntExtra(Intent.EXTRA_UID, R.raw.raw_will_expect);
            notificationUtils = new NotificationUtils(context);
            notificationUtils.sendNotification(sound, intent.getStringExtra(Intent.EXTRA_TITLE), intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}

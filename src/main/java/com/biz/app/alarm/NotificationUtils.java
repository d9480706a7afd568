/*
 * Posts one notification that plays a raw sound resource, choosing how by platform version.
 * sendNotification is the entry point. On API 26 and up it creates or reuses the high-importance
 * channel CHANNEL_ID, which carries the sound, and builds through getChannelNotification. Below
 * that, getNotification_25 builds a notification that carries the sound itself and opens
 * MainActivity on tap. Both paths share one lazily fetched NotificationManager and post under the
 * same id, so a new notification replaces the one already shown.
 */
package com.biz.app.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RawRes;
import android.support.annotation.RequiresApi;

import com.biz.app.R;
import com.biz.app.ui.home.MainActivity;

public class NotificationUtils extends ContextWrapper {
        /**
         * Filled on first use by getManager and reused afterwards; read it only through getManager
         * so it is never null.
         */
        private NotificationManager manager;
        public static final String CHANNEL_ID = "channel_tms_1";
        public static final String CHANNEL_NAME = "channel_tms_name_1";
        public NotificationUtils(Context context) {
            super(context);
        }
        @RequiresApi(api = Build.VERSION_CODES.O)
        public void createNotificationChannel(@RawRes int raw) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            // Re-creating a channel whose id already exists does not change its sound on the
            // platform, so the raw sound from the first call for CHANNEL_ID stays even when later
            // calls pass another raw id.
            channel.setSound(getRawUri(raw), null);
            getManager().createNotificationChannel(channel);
        }

        private NotificationManager getManager() {
            if (manager == null) {
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            return manager;
        }

        public Uri getRawUri(@RawRes int raw){
            return Uri.parse("android.resource://" + getPackageName() + "/" + raw);
        }

        /**
         * This builder sets no sound itself; on API 26 and up the sound comes from the channel
         * named by CHANNEL_ID.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        public Notification.Builder getChannelNotification(String title, String content) {
            return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true);
        }
        @SuppressWarnings("deprecation")
        public Notification getNotification_25(@RawRes int raw, String title, String content) {
            PendingIntent resultPendingIntent;
            // Request code 0 and flags 0; tapping the notification fires this pending intent and
            // opens MainActivity.
            resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());//设置通知时间
            builder.setContentIntent(resultPendingIntent);//点击后跳转页面
            Notification notification=builder.build();
            // The sound is set on the built object because this path has no channel to carry it.
            notification.sound= getRawUri(raw); //这里设置响铃的代码
            // This is an assignment, not an OR, so it replaces every flag the builder set with
            // FLAG_AUTO_CANCEL alone.
            notification.flags=Notification.FLAG_AUTO_CANCEL; //这里设置自动消除通知
            return notification;
        }

        public void sendNotification(@RawRes int raw,String title,String content) {
            //Build.VERSION_CODES.O 即26，安卓8.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(raw);
                Notification notification = getChannelNotification(title,content).build();
                // Both branches post with id 1, so each call replaces the notification already
                // shown instead of adding another.
                getManager().notify(1, notification);
            } else {
                Notification notification = getNotification_25(raw,title,content);
                getManager().notify(1, notification);
            }
        }
}

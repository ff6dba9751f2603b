/*
 * Builds one notification for the app and caches it in a static field, so every caller gets the
 * same object. On API 26 and up it first creates a low-importance channel with no sound. The fixed
 * id is exposed so that the code posting the notification and cancelNotificationId refer to the
 * same one.
 */
package com.dorneRa.Helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;

public class NotificationCreator {

    private static final int NOTIFICATION_ID = 1094;
    private static Notification notification;
    public static Notification getNotification(Context context) {
        if (notification == null) {


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= 26) {
    // This channel id must match the one given to the builder below.
    NotificationChannel channel = new NotificationChannel("my_channel_01","name", NotificationManager.IMPORTANCE_LOW);
    channel.setSound(null, null);
    notificationManager.createNotificationChannel(channel);
    }

            notification = new Notification.Builder(context,"my_channel_01")
                    .setContentTitle(CobraApplication.getAppContext().getString(R.string.foreground_main))
                    .setSmallIcon(R.drawable.ic_dornera_notifi)
                    .setContentText(CobraApplication.getAppContext().getString(R.string.foreground_subtitle))
                    .build();
        }
        return notification;
    }

    /**
     * Removes what the app posted under NOTIFICATION_ID; the cached Notification object is kept
     * for reuse.
     */
    public static void cancelNotificationId(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

}

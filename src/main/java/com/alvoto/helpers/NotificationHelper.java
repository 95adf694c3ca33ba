package com.alvoto.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alvoto.AlvoToActivity;
import com.alvoto.R;

public class NotificationHelper {
    public static final int NOTIFICATION_ID = 23021970;
    public static final String CHANNEL_ID = "ALVOTO_CH";

    /**
     * On API 26+ a notification posted to a channel that does not exist is not shown. Call this
     * before createNotification.
     */
    public static void createNotificationChannel(Context ctx) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "AlvoTo";
            // Low importance posts the notification without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.enableVibration(false);
            channel.enableLights(true);
            channel.setLightColor(Color.YELLOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A fixed NOTIFICATION_ID makes repeated calls replace the existing notification instead of
     * stacking copies. It also lets removeNotification cancel it.
     */
    public static void createNotification(Context ctx) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(ctx, CHANNEL_ID)
                        .setSmallIcon(R.drawable.alvoto_roadsign_sb)
                        .setContentTitle("AlvoTo")
                        .setContentText(ctx.getString(R.string.fly_back));

        Intent notificationIntent = new Intent(ctx, AlvoToActivity.class);
        // Tapping the notification opens AlvoToActivity. FLAG_UPDATE_CURRENT reuses any existing
        // PendingIntent with request code 0 and updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);


        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    public static void removeNotification(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }
}

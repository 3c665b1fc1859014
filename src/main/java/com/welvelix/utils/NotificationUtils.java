/*
 * Posts a status-bar notification with the given title and text that opens ChoiceActivity when
 * tapped. It posts nothing while the static showNotification switch is off.
 */
package com.welvelix.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.melletix.R;
import com.welvelix.ChoiceActivity;

public class NotificationUtils {

    /**
     * This switch is read on every call, so setting it to false stops all later notifications.
     */
    public static boolean showNotification = true;
    /**
     * Every call reuses this id, so a new notification replaces the previous one instead of adding
     * another.
     */
    public static int id = 12345;

    public static void showNotification(Context context, String Title, String Message) {
        if (showNotification) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher_old)
                            .setContentTitle(Title)
                            .setContentText(Message);
            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(context, ChoiceActivity.class);

            // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // id allows you to update the notification later on.
            mNotificationManager.notify(id, mBuilder.build());
        }
    }
}

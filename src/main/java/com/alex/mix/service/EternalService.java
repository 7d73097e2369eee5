/*
 * Keeps a background service alive and defines the receiver that checks for new lessons. setAlarm
 * schedules Alarm about every three hours. On each firing, if push is enabled and the device is
 * online, Alarm runs DownloadLessons with a delegate that acts only on completion. When new titles
 * appeared, it posts one notification that opens MainActivity. Starts and failures produce no
 * output.
 */
package com.alex.mix.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.alex.mix.R;
import com.alex.mix.activity.MainActivity;
import com.alex.mix.asynctask.DownloadLessons;
import com.alex.mix.utils.Utils;

import java.util.ArrayList;

/**
 * A sticky service that keeps the app's process for the new-lesson alarm. Alarm looks for new
 * lessons on each firing and notifies of them while push is on.
 */
public class EternalService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The method does
        // no other work, so a restart with a null intent does nothing.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null means the service accepts no bindings.
        return null;
    }

    public static class Alarm extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Both checks are made on each firing, so turning push off skips the download but
            // leaves the alarm set. enable_push defaults to true when never stored.
            if (Utils.getBooleanPreferences(context, "enable_push", true) && Utils.isConnected(context)) {
                // The download rewrites the themes table even when no notification follows, so
                // stored lessons also update in the background.
                new DownloadLessons(new DownloadLessons.AsyncDelegate() {
                    @Override
                    public void asyncStart() {
                    }

                    @Override
                    public void asyncCancel() {
                    }

                    @Override
                    public void asyncComplete(boolean newLessonsAvailable, ArrayList<String> URL_images) {
                        if (newLessonsAvailable) {
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent,
                            // and notification id 0 replaces an earlier notice instead of stacking
                            // a new one.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(context.getString(R.string.app_name))
                                    .setContentText(context.getString(R.string.new_lessons))
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true);
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
                        }
                    }
                }, context).execute();
            }
        }

        /**
         * Fires the alarm every three hours, from three hours on.
         */
        public static void setAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The same request code and intent give back the same PendingIntent, so a repeated
            // call replaces the alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, Alarm.class), 0);
            // An inexact repeat lets the system batch firings, so the spacing drifts. RTC_WAKEUP
            // wakes the device for each firing.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 3, AlarmManager.INTERVAL_HOUR * 3, pendingIntent);
        }
    }
}

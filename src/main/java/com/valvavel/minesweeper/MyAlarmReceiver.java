/*
 * Posts a reminder notification that opens MainActivity when tapped and clears itself, and
 * schedules that reminder with a broadcast alarm repeating about once a day. No reminder arrives
 * until setAlarm has been called; after that, onReceive runs each time the alarm fires.
 */
package com.valvavel.minesweeper;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * A daily reminder: setAlarm schedules it, and each time it fires a notification invites the
 * player back to the game.
 */
public class MyAlarmReceiver extends BroadcastReceiver {
    static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // FLAG_UPDATE_CURRENT keeps one pending intent for request code 0 and updates it, instead
        // of making a new one on each reminder.
        PendingIntent openGame = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.smiley1unpressed)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setContentIntent(openGame)
                .setAutoCancel(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Calling this again replaces the earlier schedule, since the pending intent matches; the
     * first reminder comes one day from now, and the inexact repeat lets the system shift each
     * one.
     */
    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent reminder = PendingIntent.getBroadcast(context, 0,
                new Intent(context, MyAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, reminder);
    }
}

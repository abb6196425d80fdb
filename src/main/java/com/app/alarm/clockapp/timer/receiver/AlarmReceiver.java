/*
 * Turns an "HH:mm" alarm string into a broadcast PendingIntent keyed by the time's digits, so
 * schedule and cancel reach the same intent, and into an exact alarm-clock time on the next
 * matching day. When the broadcast arrives, onReceive reads the time back from the extra, saves
 * the alarm as off and posts a notification whose id is the same code. The notify helper is shared
 * with the timer.
 */
package com.app.alarm.clockapp.timer.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.app.alarm.clockapp.R;
import com.app.alarm.clockapp.timer.fragments.AlarmFragment;

import java.util.Calendar;

/**
 * Schedules the alarms with AlarmManager and, when one fires, posts its notification and saves it
 * as switched off.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String EXTRA_TIME = "time";
    private static final String CHANNEL_ID = "alarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        String time = intent.getStringExtra(EXTRA_TIME);
        // Each alarm fires once; saving it as off lets the alarm list show its switch off.
        context.getSharedPreferences(AlarmFragment.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(time, false).apply();
        notify(context, CHANNEL_ID, R.string.alarm, requestCode(time), time);
    }

    /** Posts a notification on the given channel, made first if it is new. */
    public static void notify(Context context, String channelId, int channelName, int id, String text) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Creating a channel that already exists leaves it in place apart from its name, so this
        // can run before every post.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(channelName)).build());
        manager.notify(id, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.baseline_notifications_24)
                .setContentTitle(context.getString(channelName))
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build());
    }

    /** Schedules the alarm for the next time its clock time comes: today if still ahead, else tomorrow. */
    public static void schedule(Context context, String time) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        at.set(Calendar.MINUTE, Integer.parseInt(time.substring(3)));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as past: at 08:00:30 an alarm for "07:30" or "08:00" goes to
        // tomorrow, and add rolls over the ends of months and years.
        if (!at.after(Calendar.getInstance())) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager(context).setAlarmClock(new AlarmManager.AlarmClockInfo(at.getTimeInMillis(), null), pendingIntent(context, time));
    }

    public static void cancel(Context context, String time) {
        alarmManager(context).cancel(pendingIntent(context, time));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pendingIntent(Context context, String time) {
        Intent intent = new Intent(context, AlarmReceiver.class).putExtra(EXTRA_TIME, time);
        // The same request code and target match the scheduled intent, so cancel finds it and a
        // reschedule replaces its extra; FLAG_IMMUTABLE is required from Android 12.
        return PendingIntent.getBroadcast(context, requestCode(time), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** "07:30" gives 730: one code a clock time. */
    private static int requestCode(String time) {
        // Codes run from 0 to 2359, so distinct times never share a code.
        return Integer.parseInt(time.replace(":", ""));
    }
}

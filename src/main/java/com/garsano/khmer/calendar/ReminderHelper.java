package com.garsano.khmer.calendar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds reminder alarms and shows their notifications; the channel id "default" here must match
 * the one passed to the notification builder.
 */
class ReminderHelper {

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Channels exist only on API 26 and up, so older devices skip this and the builder
            // ignores the channel id.
            return;
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// The id of the channel.
        String id = "default";
// The user-visible name of the channel.
        CharSequence name = "Channel name";
// The user-visible description of the channel.
        String description = "Channel description";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel that already exists is harmless, so this runs before every
        // notification.
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
// Configure the notification channel.
        mChannel.setDescription(description);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    public static void scheduleReminder(Context context, Class<?> onReceiveclass, final Date event, String notiTitle, String notiContent, boolean force) {
        //Get calendar
        Calendar calendar = Calendar.getInstance();
        //Get an Calendar instance with specific date to compare
        Calendar eventCal = Calendar.getInstance();
        //Set is to the Same date as selected date
        eventCal.setTime(event);
        //Set an ID from the event's title and date, so cancelReminder finds this alarm again
        int NOTI_REQUEST_CODE = requestCode(notiTitle, event);

        // An event less than two days away, or a forced reminder, fires now; otherwise the alarm
        // starts yesterday at 8:00 and repeats daily.
        if (force || DateUtils.daysBetween(calendar, eventCal) < 2) {
            //Set today's time, and immidate send event
            eventCal.setTimeInMillis(System.currentTimeMillis());
        } else {
            //Set today's time
            eventCal.setTimeInMillis(System.currentTimeMillis());
            //Go back 1 day and set to 8 AM
            eventCal.add(Calendar.DATE, -1);
            // Since the start time is already past, the first alarm is delivered at once and then
            // roughly every day after.
            eventCal.set(Calendar.HOUR_OF_DAY, 8);
            eventCal.set(Calendar.MINUTE, 0);
            eventCal.set(Calendar.SECOND, 0);

        }

        //Enable the receiver component
        ComponentName receiver = new ComponentName(context, onReceiveclass);
        PackageManager pm = context.getPackageManager();
        // The receiver is switched on before scheduling so the broadcast has somewhere to go;
        // DONT_KILL_APP keeps the running process alive.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        //Set the intent to send to the broadcast receiver to show the notificatio
        Intent intent = new Intent(context, onReceiveclass);
        intent.setAction("countdown.EVENT_ACTION");
        intent.putExtra("title", notiTitle);
        intent.putExtra("content", notiContent);
        intent.putExtra("runNow", force);
        // The receiver gets the request code so it can cancel or reuse the same pending intent
        // later.
        intent.putExtra("NOTI_REQUEST_CODE", NOTI_REQUEST_CODE);
        // A null event falls back to the current time, so the receiver always finds a date.
        intent.putExtra("date", event != null?event.getTime():Calendar.getInstance().getTimeInMillis());
        //Create a pending intent for broadcast receiver
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTI_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //Schedule an alarm, to repeat daily, starts reminding from the selected time
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system batch the wakeups, so delivery can drift from the set
        // time.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, eventCal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    static int requestCode(String title, Date event) {
        return Math.abs((title + event.getTime()).hashCode());
    }

    /**
     * Cancels the daily alarm scheduled with this request code; the pending intent is rebuilt with
     * the same action and request code, so it matches the scheduled one.
     */
    static void cancelReminder(Context context, Class<?> onReceiveclass, int requestCode) {
        Intent alarmIntent = new Intent(context, onReceiveclass);
        alarmIntent.setAction("countdown.EVENT_ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    public static void showNotification(Context context, Class<?> activityClass, String title, String body, Date date, int id) {
        createNotificationChannel(context);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(context, activityClass);
        intent.setAction("NOTAC");
        intent.putExtra("date", date!=null?date.getTime():Calendar.getInstance().getTimeInMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, id, intent, 0);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "default");
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setSound(alarmSound);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // This second sound call replaces the ringtone set above.
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setContentIntent(contentIntent);
        Notification noti = builder.build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
        // Posting with an id already in use replaces that notification.
        notificationManager.notify(id, noti);
    }
}

package com.garsano.khmer.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

/**
 * Receives the alarms set by ReminderHelper.scheduleReminder and shows the reminder.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        // The same code identifies the alarm to cancel; 0 when the extra is absent.
        int requestCode = intent.getIntExtra("NOTI_REQUEST_CODE", 0);
        // Without a date extra the current time is used.
        long date = intent.getLongExtra("date", System.currentTimeMillis());
        ReminderHelper.showNotification(context, MainActivity.class, title, content, new Date(date), requestCode);
        // Once the event's date has passed, the daily alarm is cancelled.
        if (date < System.currentTimeMillis()) {
            ReminderHelper.cancelReminder(context, AlarmReceiver.class, requestCode);
        }
    }
}

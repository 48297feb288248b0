/*
 * Tests reminders end to end. The add button's launch is answered as if AddNoteActivity returned a
 * reminded event, and the repeating alarm it schedules is inspected. That alarm's PendingIntent is
 * then fired to post a notification, whose intent relaunches MainActivity, which forwards to the
 * day's event list. Each test starts from a freshly launched activity and reads alarms through the
 * shadow AlarmManager.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private MainActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void launch() {
        // Runs AsyncTasks inline so that launching has finished its background work before the
        // test continues.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    }

    // Adds an event with a reminder through the add button, as AddNoteActivity hands it back.
    private ShadowAlarmManager.ScheduledAlarm addEvent(Calendar date) {
        // The click must come first: the result below is matched to the request that this click
        // started.
        activity.findViewById(R.id.floatingActionButton).performClick();
        KhmerDay event = new KhmerDay(date, "Exam");
        event.setReminded(1);
        // Replays the started request with RESULT_OK and the event in the "result" extra. It then
        // returns the alarm that the activity scheduled in response.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("result", event));
        shadowOf(Looper.getMainLooper()).idle();
        return alarms.peekNextScheduledAlarm();
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the operation stands in for the alarm going off. Idling then lets the receiver's
        // posted work finish.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderNotifiesAndOpensTheDay() throws Exception {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, 10);
        ShadowAlarmManager.ScheduledAlarm alarm = addEvent(date);
        // The alarm repeats daily. Its first trigger lies at least 12 hours in the past, even
        // though the event is ten days ahead.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() - 12 * 3600000L);
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("Exam", sent.getStringExtra("title"));

        fire(alarm);
        // For a future event, the alarm stays scheduled after it fires.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("Exam", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The "NOTAC" action is what makes the relaunched MainActivity open the event list at
        // once.
        assertEquals("NOTAC", open.getAction());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("viewlistaction", list.getAction());
        // The forwarded event carries the exact timestamp of the original date.
        assertEquals(date.getTimeInMillis(),
                ((KhmerDay) list.getParcelableExtra("event")).getCalendar().getTimeInMillis());
    }

    @Test
    public void passedEventAlarmIsCancelledAfterItFires() throws Exception {
        // Taken before the event is added, so the trigger time can be bounded from below.
        long start = System.currentTimeMillis();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -1);
        ShadowAlarmManager.ScheduledAlarm alarm = addEvent(date);
        // For an event that has already passed, the first trigger is not back-dated: it falls at
        // or after the start of the test.
        assertTrue(alarm.triggerAtTime >= start);
        fire(alarm);
        assertEquals(1, shadowOf(activity.getSystemService(NotificationManager.class)).size());
        // After posting its one notification, an alarm for a past event is removed.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

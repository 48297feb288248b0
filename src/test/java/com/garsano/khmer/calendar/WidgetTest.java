/*
 * Robolectric tests that drive AddNoteActivity as the configure screen of a
 * CountdownAppWidgetProvider widget and check what the widget then shows. Each test creates a
 * widget through the shadow AppWidgetManager, opens the activity with that widget id, fills in or
 * picks an event, and taps save. The tests then check the saved preferences, the task table, and
 * the widget's rendered texts and colours. update() must run before reading the widget so that the
 * main looper delivers the widget update. Event dates are built relative to today at hour 18, so
 * expected texts follow the clock.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Resource strings used to build the expected widget texts, so the tests follow whatever the
     * resources say.
     */
    private final String until = app.getString(R.string.until), weeks = app.getString(R.string.weeks);

    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider keeps the folders of the first test that used it; each test has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible, and get(null) reads the
        // static value.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * setup() runs the activity through create, start and resume, so its views are ready when this
     * returns.
     */
    private AddNoteActivity configure(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
    }

    /**
     * The button must open an appcompat AlertDialog that becomes the latest dialog. The first idle
     * lets the dialog lay out its picker before a colour is selected. The second idle runs any
     * work that the positive button posts.
     */
    private static void pickColor(Activity activity, int button, int color) throws Exception {
        activity.findViewById(button).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ((ColorPickerView) picker.findViewById(com.skydoves.colorpickerview.R.id.colorPickerView)).selectByHsvColor(color);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This saves but does not idle the looper, so callers pass the returned id to update() before
     * reading the widget.
     */
    private int newWidget(String title, int offset) {
        int id = widgets.createWidget(CountdownAppWidgetProvider.class, R.layout.widgetlayout);
        AddNoteActivity activity = configure(id);
        ((TextView) activity.findViewById(R.id.noteEditText)).setText(title);
        ((TextView) activity.findViewById(R.id.dateEditText)).setText(date(offset));
        ((TextView) activity.findViewById(R.id.timeEditText)).setText("18");
        activity.findViewById(R.id.addNoteButton).performClick();
        return id;
    }

    /**
     * Keeps the current time of day and only moves the date by offset days.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c;
    }

    private static String date(int offset) {
        // "dd" pads the day to two digits, "M" leaves the month unpadded, and a fixed " 18:00" is
        // appended, matching the text typed into dateEditText.
        return new SimpleDateFormat("dd/M/yyyy", Locale.US).format(day(offset).getTime()) + " 18:00";
    }

    private View update(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // Advances the clock one second so that update work posted with a short delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return widgets.getViewFor(id);
    }

    /**
     * Every view's text is followed by '|', so an empty view shows up as "||" and the string
     * always ends with '|'.
     */
    private static String texts(View widget) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.txt_note, R.id.txt_daysleft, R.id.txt_label, R.id.txt_week, R.id.txt_date}) {
            s.append(((TextView) widget.findViewById(id)).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    public void configuresWidgetWithPickedEvent() throws Exception {
        KhmerDay event = new KhmerDay(day(10), "Exam");
        event.setImageName("my_pic.png");
        event.setHour("18");
        new TaskDatabase(app).insertTask(event);
        int id = widgets.createWidget(CountdownAppWidgetProvider.class, R.layout.widgetlayout);
        AddNoteActivity activity = configure(id);
        ShadowActivity shadow = shadowOf(activity);
        // Each of the three colour buttons is set to a distinct colour so the stored string and
        // the rendered views can be told apart.
        pickColor(activity, R.id.backgroundButton, 0xFF102030);
        pickColor(activity, R.id.numberButton, 0xFF00FF00);
        pickColor(activity, R.id.texButton, 0xFFFF0000);

        activity.findViewById(R.id.listEventButton).performClick();
        // The shadow records the startActivityForResult call; its intent starts the real
        // WListActivity, and position 0 is clicked.
        ShadowActivity.IntentForResult list = shadow.getNextStartedActivityForResult();
        WListActivity picker = Robolectric.buildActivity(WListActivity.class, list.intent).setup().get();
        ((ListView) picker.findViewById(R.id.eventlist)).performItemClick(null, 0, 0);
        // Hands the picker's result code and intent back to the configure activity as if it had
        // returned.
        shadow.receiveResult(list.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        activity.findViewById(R.id.addNoteButton).performClick();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The colours are stored as signed ints, so 0xFF102030 appears as -15720400. The parts are
        // joined by '_' with the image name and hour 18.
        assertEquals(0xFF102030 + "_" + 0xFF00FF00 + "_" + 0xFFFF0000 + "_my_pic.png_0_18", prefs.getString(id + "_wid", null));
        // The widget id is stored under its own id followed by "key".
        assertEquals(String.valueOf(id), prefs.getString(id + "key", null));

        View widget = update(id);
        // 10 days ahead is shown as 10 days and split as 1 week plus 3, since 10 = 7 + 3.
        assertEquals("Exam|10|" + until + "|1" + weeks + " 3" + until + "|" + date(10) + "|", texts(widget));
        assertEquals(0xFF102030, ((ColorDrawable) widget.findViewById(R.id.wl).getBackground()).getColor());
        assertEquals(0xFF00FF00, ((TextView) widget.findViewById(R.id.txt_daysleft)).getCurrentTextColor());
        assertEquals(0xFFFF0000, ((TextView) widget.findViewById(R.id.txt_note)).getCurrentTextColor());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.backimage)).getDrawable();
        // Robolectric's shadow bitmap records the path it was decoded from, which shows the widget
        // loaded the picked image file.
        assertTrue(shadowOf(image.getBitmap()).getDescription().endsWith("/my_pic.png"));
    }

    @Test
    public void unreadableDateIsNotSaved() {
        int id = widgets.createWidget(CountdownAppWidgetProvider.class, R.layout.widgetlayout);
        AddNoteActivity activity = configure(id);
        ((TextView) activity.findViewById(R.id.noteEditText)).setText("Exam");
        ((TextView) activity.findViewById(R.id.dateEditText)).setText("next week");
        activity.findViewById(R.id.addNoteButton).performClick();
        assertEquals(app.getString(R.string.savefail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, new TaskDatabase(app).countTasks());
    }

    @Test
    public void newEventsShowTodayAndSince() {
        int today = newWidget("Now", 0), past = newWidget("Then", -10);
        String since = app.getString(R.string.since);
        // This is the hours left until 18:00 today. At 15:xx it gives 3 with hoursun, and at 18:xx
        // or later it gives zero or less with hourssin. The test assumes the hour does not change
        // between saving and asserting.
        int hours = 18 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals("Now|" + app.getString(R.string.today) + "||" + Math.abs(hours) + " "
                + app.getString(hours > 0 ? R.string.hoursun : R.string.hourssin) + "|" + date(0) + "|", texts(update(today)));
        // The event 10 days in the past mirrors the first test but with the since label.
        assertEquals("Then|10|" + since + "|1" + weeks + " 3" + since + "|" + date(-10) + "|", texts(update(past)));
    }
}

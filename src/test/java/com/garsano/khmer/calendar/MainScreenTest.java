/*
 * Drives MainActivity under Robolectric, with AsyncTasks run inline, and checks several things:
 * the Khmer month title, the event rows in the bottom sheet, the holidays stored on first launch,
 * the labels drawn in day cells, and the tap-through to EventListActivity with its clipboard copy.
 * Events are seeded and counted through a TaskDatabase on the application context. The helpers
 * find views purely by child position, so they depend on the layout order of the calendar and the
 * sheet.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.threeten.bp.zone.ZoneRulesInitializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final TaskDatabase db = new TaskDatabase(RuntimeEnvironment.getApplication());
    private final Calendar today = Calendar.getInstance();

    @Before
    public void runTasksInline() {
        // Runs each AsyncTask body on the calling thread, so its database work is finished before
        // the looper is idled and the views are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity launch() {
        // setup() runs the activity through create, start and resume. Idling the main looper then
        // applies any results the activity posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Scans the calendar's children from index 2 onward, treating the earlier children as non-day
     * rows. It returns the first cell whose text equals the day, or null if no cell matches.
     */
    private static TextView cell(MaterialCalendarView calendar, String day) {
        for (int r = 2; r < calendar.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) calendar.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView view = (TextView) row.getChildAt(i);
                if (view.getText().toString().equals(day)) return view;
            }
        }
        return null;
    }

    private static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        ViewGroup sheet = activity.findViewById(R.id.bottom_sheet);
        // Steps by two because the sheet alternates event rows with other children. It reads the
        // second child of each row as that row's text.
        for (int i = 0; i < sheet.getChildCount(); i += 2) {
            rows.add(((TextView) ((ViewGroup) sheet.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return rows;
    }

    /**
     * Builds the expected title from day 1 of a one-based month, matching what the activity shows
     * for the whole month.
     */
    private String title(MainActivity activity, int month, int year) {
        KhmerCalendar calendar = new KhmerCalendar(activity);
        calendar.seekToDate(1, month, year);
        return calendar.getMonthRangeTitle();
    }

    @Test
    public void startShowsMonthTitleAndEvents() throws Exception {
        KhmerDay event = new KhmerDay(today, "Exam");
        // The stored month string is zero-based, as Calendar.MONTH gives it, unlike the one-based
        // month passed to title().
        event.setHour("na");
        event.setMonth(String.valueOf(today.get(Calendar.MONTH)));
        event.setYear(String.valueOf(today.get(Calendar.YEAR)));
        db.insertTask(event);
        MainActivity activity = launch();
        TextView khDate = activity.findViewById(R.id.khdate);
        assertEquals(title(activity, today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)), khDate.getText().toString());
        List<String> rows = rows(activity);
        assertEquals(1, rows.size());
        // A row shows the event title, then a newline, then the resource text for today.
        assertEquals("Exam\n" + activity.getString(R.string.today), rows.get(0));
        // Reads threetenbp's private static INITIALIZER reference by reflection, to check that
        // launching installed the asset-backed zone-rules initializer.
        Field initializer = ZoneRulesInitializer.class.getDeclaredField("INITIALIZER");
        initializer.setAccessible(true);
        assertEquals("app.assets.AssetsZoneRulesInitializer", ((AtomicReference<?>) initializer.get(null)).get().getClass().getName());
    }

    @Test
    public void holidaysAreStoredOnceAndLabelTheCalendar() throws Exception {
        MainActivity activity = launch();
        // Records the count after the first launch. The second launch below must not add any
        // holiday rows again.
        long count = db.countTasks();
        String phum = activity.getString(R.string.phum);
        // Date keys use a full month name and a two-digit day, e.g. "07 January 2021".
        assertEquals(phum, db.getTasksByStateDate("13 October 2023").get(0).getTitle());
        assertEquals(activity.getString(R.string.wingenocide), db.getTasksByStateDate("07 January 2021").get(0).getTitle());

        activity = launch();
        assertEquals(count, db.countTasks());
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        // Counts the months from October 2023 back to now. Calendar.OCTOBER is 9, so from March
        // 2025 this gives 2*12 + 2 - 9 = 17 presses of the first button in the header row.
        int back = (today.get(Calendar.YEAR) - 2023) * 12 + today.get(Calendar.MONTH) - Calendar.OCTOBER;
        for (int i = 0; i < back; i++) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title(activity, 10, 2023), ((TextView) activity.findViewById(R.id.khdate)).getText().toString());
        List<String> rows = rows(activity);
        // Month "9" is zero-based October, matching the month strings stored with each task.
        assertEquals(db.getTasksByMonth("9", "2023").size(), rows.size());
        // Pchum Ben labels three of that month's rows.
        assertEquals(3, rows.stream().filter(row -> row.startsWith(phum)).count());

        Spanned text = (Spanned) cell(calendar, "13").getText();
        StringBuilder drawn = new StringBuilder();
        // This Canvas records each string passed to drawText, followed by '|', so the labels can
        // be read without rendering.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                drawn.append(s).append('|');
            }
        };
        for (DayLabelSpan span : text.getSpans(0, text.length(), DayLabelSpan.class)) {
            // The geometry arguments are all zero because only the text the span draws is checked.
            span.drawBackground(canvas, new Paint(), 0, 0, 0, 0, 0, text, 0, 0, 0);
        }
        // Cell 13 draws its lunar-day label first, then the holiday label.
        assertEquals("១៤រោច|បិណ្ឌ១៤|", drawn.toString());
    }

    @Test
    public void tappedDayOpensItsListAndCopiesTheDate() {
        MainActivity activity = launch();
        // The calendar opens on the current month, so this taps the 15th of today's month.
        cell(activity.findViewById(R.id.calendarView), "15").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("viewlistaction", intent.getAction());
        Calendar day = ((KhmerDay) intent.getParcelableExtra("event")).getCalendar();
        assertEquals(15, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(today.get(Calendar.MONTH), day.get(Calendar.MONTH));

        // Launches the list activity with the same intent the tap produced.
        EventListActivity list = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
        TextView date = list.findViewById(R.id.txtKhDate);
        KhmerCalendar calendar = new KhmerCalendar(list);
        calendar.seekToDate(15, today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));
        String text = date.getText().toString();
        // The date text starts with the long Khmer description and a newline, and ends with a
        // space and the full date.
        assertTrue(text.startsWith(calendar.getLongDescription() + "\n"));
        assertTrue(text.endsWith(" " + calendar.getFullDate()));
        // Clicking the text copies it unchanged to the clipboard and shows the copy toast.
        date.performClick();
        ClipboardManager clipboard = list.getSystemService(ClipboardManager.class);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(list.getString(R.string.toastcopy), ShadowToast.getTextOfLatestToast());
    }
}

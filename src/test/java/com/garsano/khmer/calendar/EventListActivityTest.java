/*
 * Robolectric tests for the event list. setUp inserts three events on 15/3/2030: Alpha in list 1,
 * Beta in list 2 marked finished, and Gamma in list 1. The tests cover list filtering and search,
 * long lists in both list screens, the row buttons, and CSV export and import. Each launch builds
 * a fresh activity, and the checks read both the list adapter and the database.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {
    /**
     * The exported header, with the column order that both export and import use: eleven quoted
     * columns.
     */
    private static final String HEADER = "\"Id\",\"Note\",\"Date\",\"Hour\",\"Image\",\"Remind\",\"COption\",\"IsFinish\",\"ListID\",\"LAT\",\"LNG\"\n";
    private TaskDatabase db;
    /**
     * The controller is kept so a test can pause and restart the activity.
     */
    private ActivityController<EventListActivity> controller;
    private EventListActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, while Robolectric gives every test new folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        db = new TaskDatabase(RuntimeEnvironment.getApplication());
        add("Alpha", 1, 0);
        add("Beta", 2, 1);
        add("Gamma", 1, 0);
    }

    private void add(String title, int listId, int finished) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so every seeded event falls exactly on the date.
        c.clear();
        c.set(2030, Calendar.MARCH, 15);
        KhmerDay e = new KhmerDay(c, title);
        e.setListId(listId);
        e.setFinished(finished);
        db.insertTask(e);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch() {
        controller = Robolectric.buildActivity(EventListActivity.class).setup();
        activity = controller.get();
        idle();
        list = activity.findViewById(R.id.eventlist);
    }

    private View row(int i) {
        // Builds a new view for the position instead of reading an on-screen child, so rows do not
        // have to be laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private String title(int i) {
        return ((KhmerDay) list.getAdapter().getItem(i)).getTitle();
    }

    private void importFile(String name) {
        activity.findViewById(R.id.upfile).performClick();
        // The import button opens a dialog listing file names. The entry whose name matches is
        // clicked by its position.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView files = (ListView) shadowOf(dialog).getView();
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals(name)) files.performItemClick(null, i, i);
        }
        idle();
    }

    @Test
    public void filtersByListAndSearchesTitles() {
        launch();
        assertEquals(3, list.getCount());
        Spinner lists = activity.findViewById(R.id.spList);
        // Spinner position 2 leaves Alpha and Gamma.
        lists.setSelection(2);
        idle();
        assertEquals(2, list.getCount());
        assertEquals("Gamma", title(1));
        // Running stop and restart shows that the chosen filter survives the activity going to the
        // background.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(2, list.getCount());
        // The last spinner entry leaves only Beta.
        lists.setSelection(lists.getCount() - 1);
        idle();
        assertEquals(1, list.getCount());
        assertEquals("Beta", title(0));

        lists.setSelection(0);
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.searchview).getActionView();
        // The query is applied as it is typed, without submitting. "GAM" finds "Gamma", so
        // matching ignores case.
        search.setQuery("GAM", false);
        assertEquals(1, list.getCount());
        assertEquals("Gamma", title(0));
    }

    @Test
    public void todaysEventsWithoutHourAndLongListsShowInBothLists() {
        // One event for today has a null hour and the other has "na". Both must show the today
        // label instead of a time.
        for (String hour : new String[]{null, "na"}) {
            KhmerDay today = new KhmerDay(Calendar.getInstance(), "Today");
            today.setHour(hour);
            db.insertTask(today);
        }
        // 500 extra rows make the list long enough to scroll and recycle rows.
        for (int i = 0; i < 500; i++) add("Row " + i, 3, 0);
        launch();
        ListView wlist = Robolectric.buildActivity(WListActivity.class).setup().get().findViewById(R.id.eventlist);
        for (ListView rows : new ListView[]{list, wlist}) {
            // Positions 3 and 4 are the two events for today, inserted after the three seeded in
            // setUp.
            for (int i : new int[]{3, 4}) {
                TextView daysLeft = rows.getAdapter().getView(i, null, rows).findViewById(R.id.txt_daysleft);
                assertEquals(activity.getString(R.string.today), daysLeft.getText().toString());
            }
            rows.setSelection(rows.getCount() - 1);
            idle();
            rows.setSelection(0);
            idle();
            // After scrolling to the end and back, the first visible row must show Alpha again, so
            // recycled rows are bound afresh.
            assertEquals("Alpha", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_note)).getText().toString());
        }
    }

    @Test
    public void editButtonOpensEditorThatUpdatesTheEvent() {
        launch();
        row(0).findViewById(R.id.btEdit).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Edit starts the editor with the "editnote" action and fills in the event's note and
        // date.
        assertEquals("editnote", intent.getAction());
        AddNoteActivity editor = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
        EditText note = editor.findViewById(R.id.noteEditText);
        assertEquals("Alpha", note.getText().toString());
        assertEquals("15/3/2030", ((EditText) editor.findViewById(R.id.dateEditText)).getText().toString());

        note.setText("Alpha 2");
        editor.findViewById(R.id.addNoteButton).performClick();
        assertEquals(editor.getString(R.string.editevent), ShadowToast.getTextOfLatestToast());
        // The count stays at 3, so the edit changes the row in place instead of adding one.
        assertEquals(3, db.countTasks());
        assertEquals("Alpha 2", db.getTasksByList(1).get(0).getTitle());
    }

    @Test
    public void rowButtonsShareToggleReminderAndDelete() {
        launch();
        View row = row(0);
        row.findViewById(R.id.btShare).performClick();
        // Sharing goes through a chooser, so the send intent sits inside EXTRA_INTENT. Its text is
        // the title, a newline and then the date.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Alpha\n") && text.endsWith("\n15/3/2030"));

        ImageButton remind = row.findViewById(R.id.btRemind);
        remind.performClick();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // The first click on the reminder button schedules one alarm, sets the reminded flag and
        // changes the icon. The second click clears the flag and the alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(activity.getString(R.string.setremind), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_notifications_set24dp, shadowOf(remind.getDrawable()).getCreatedFromResId());
        assertEquals("Alpha", db.getTasksByReminded(1).get(0).getTitle());
        remind.performClick();
        assertEquals(0, db.getTasksByReminded(1).size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        row.findViewById(R.id.btRemove).performClick();
        // Remove deletes the event from both the list and the database and shows the toastlocdel
        // toast.
        assertEquals(activity.getString(R.string.toastlocdel), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());
        assertEquals("Beta", title(0));
        assertEquals(2, db.countTasks());
    }

    @Test
    public void exportWritesShownEventsAndSharesTheFile() throws Exception {
        launch();
        activity.findViewById(R.id.downfile).performClick();
        idle();
        File csv = new File(activity.getExternalFilesDir(null), "event_notes.csv");
        List<String> lines = Files.readAllLines(csv.toPath());
        // The file has a header plus one line per shown event, so three events give four lines.
        assertEquals(4, lines.size());
        assertEquals(HEADER.trim(), lines.get(0));
        // Every value is quoted. An event with no hour or image exports "0" and "na", and missing
        // coordinates export as "".
        assertEquals("\"1\",\"Alpha\",\"15/3/2030\",\"0\",\"na\",\"0\",\"0\",\"0\",\"1\",\"\",\"\"", lines.get(1));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The file is shared as a content URI from FileProvider under the app's authority.
        assertEquals(FileProvider.getUriForFile(activity, "com.garsano.khmer.calendar", csv),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        for (KhmerDay e : db.getTasksByList(-1)) db.deleteTask(e.getEventId());
        // With every event deleted, export shows the noeventex toast instead of writing a file.
        launch();
        activity.findViewById(R.id.downfile).performClick();
        assertEquals(activity.getString(R.string.noeventex), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importAddsMissingRowsOnceAndRejectsBadFile() throws Exception {
        // Import lists files from the root of external storage, so the test files are written
        // there.
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "events.csv"))) {
            // The first row matches the seeded Alpha, and the second describes a new event, Trip.
            out.write(HEADER + "\"1\",\"Alpha\",\"15/3/2030\",\"0\",\"na\",\"0\",\"0\",\"0\",\"1\",\"\",\"\"\n"
                    + "\"9\",\"Trip\",\"15/3/2031\",\"8\",\"na\",\"1\",\"1\",\"0\",\"2\",\"\",\"\"\n");
        }
        try (FileWriter out = new FileWriter(new File(dir, "bad.csv"))) {
            // A row with only two of the eleven columns is rejected.
            out.write(HEADER + "\"10\",\"Short\"\n");
        }
        launch();
        importFile("events.csv");
        // Only Trip is added, which takes the count from 3 to 4, and the list shows it at once.
        assertEquals(4, db.countTasks());
        // The month is passed zero-based, so "2" selects March 2031.
        List<KhmerDay> march = db.getTasksByMonth("2", "2031");
        assertEquals("Trip", march.get(0).getTitle());
        assertEquals("8", march.get(0).getHour());
        assertEquals(2, march.get(0).getListId());
        assertEquals(4, list.getCount());

        importFile("events.csv");
        // Importing the same file again adds nothing.
        assertEquals(4, db.countTasks());
        importFile("bad.csv");
        assertEquals(activity.getString(R.string.errorimprt), ShadowToast.getTextOfLatestToast());
        // The bad file shows the errorimprt toast and leaves the database unchanged.
        assertEquals(4, db.countTasks());
    }
}

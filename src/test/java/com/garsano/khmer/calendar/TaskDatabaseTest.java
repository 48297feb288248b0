/*
 * Exercises TaskDatabase on a fresh Robolectric application. KhmerDay events are inserted and then
 * found by month, date key, widget key, id and list. The tests also check the list entries with
 * their task counts, and how updates and deletes behave for known and unknown ids. The event()
 * helper builds dates in 2020 with a zero-based month.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest {
    private TaskDatabase db;

    @Before
    public void setUp() {
        // A new database object is opened over the application context before each test.
        db = new TaskDatabase(RuntimeEnvironment.getApplication());
    }

    private KhmerDay event(String title, int month, int day, int list) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes the time fields, so each date is midnight. The month passed to
        // set() is zero-based, and the same number is stored through setMonth.
        c.clear();
        c.set(2020, month, day);
        KhmerDay e = new KhmerDay(c, title);
        e.setMonth(String.valueOf(month));
        e.setYear("2020");
        e.setListId(list);
        return e;
    }

    @Test
    public void insertedTaskIsFoundByMonthDateKeyAndId() throws Exception {
        KhmerDay a = event("Spring", 2, 15, 1);
        a.setWidgetKey("3_wid");
        a.setHour("9");
        a.setImageName("p.png");
        a.setLatitude("x");
        a.setLongitude("y");
        db.insertTask(event("Later", 3, 2, 2));
        db.insertTask(a);

        // Empty month and year return every task. The assertion expects "Spring" (15 March) first,
        // although it was inserted after "Later" (2 April).
        List<KhmerDay> all = db.getTasksByMonth("", "");
        assertEquals(2, all.size());
        assertEquals("Spring", all.get(0).getTitle());
        // "2" is zero-based March, so only "Spring" matches, and it comes back with all its
        // optional fields.
        List<KhmerDay> march = db.getTasksByMonth("2", "2020");
        assertEquals(1, march.size());
        KhmerDay m = march.get(0);
        assertEquals("9", m.getHour());
        assertEquals("p.png", m.getImageName());
        assertEquals("x", m.getLatitude());
        assertEquals("y", m.getLongitude());

        // The date key spells out the month name in full: "15 March 2020".
        assertEquals("Spring", db.getTasksByStateDate("15 March 2020").get(0).getTitle());
        assertEquals(m.getEventId(), db.getTaskByWidgetKey("3_wid").getEventId());
        // An unknown widget key gives null, and an unknown id makes taskExists false.
        assertNull(db.getTaskByWidgetKey("4_wid"));
        assertTrue(db.taskExists(m.getEventId()));
        assertFalse(db.taskExists("99"));
    }

    @Test
    public void listTasksEntriesAndCounts() {
        db.insertTask(event("A", 0, 1, 1));
        db.insertTask(event("B", 0, 2, 1));
        db.insertTask(event("C", 0, 3, 3));
        // List 1 holds A and B. C belongs to list 3.
        assertEquals(2, db.getTasksByList(1).size());

        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.tlist);
        List<CalendarListItem> entries = db.getListEntriesWithAll();
        // The list names from resources come back with two extra entries: "-1" first, then the
        // names starting at id "0", then "-2" last.
        assertEquals(names.length + 2, entries.size());
        assertEquals("-1", entries.get(0).getId());
        assertEquals("0", entries.get(1).getId());
        assertEquals(names[0], entries.get(1).getName());
        assertEquals("-2", entries.get(entries.size() - 1).getId());

        List<CalendarListItem> counts = db.getListTaskCounts();
        // Counts cover only lists that have tasks: list 1 with 2 tasks first, then list 3 with 1.
        assertEquals(2, counts.size());
        assertEquals("1", counts.get(0).getId());
        assertEquals(2, counts.get(0).getTaskCount());
        assertEquals(1, counts.get(1).getTaskCount());
    }

    @Test
    public void updateKeepsWidgetKeyForZeroWidAndMissingIdsChangeNothing() {
        KhmerDay a = event("A", 0, 1, 1);
        a.setWidgetKey("5_wid");
        db.insertTask(a);
        // With only one task stored, list id -1 returns exactly that task, giving its id.
        String id = db.getTasksByList(-1).get(0).getEventId();

        KhmerDay moved = event("Moved", 4, 3, 2);
        moved.setWidgetKey("0_wid");
        // One row is updated, but the stored "5_wid" is kept because the new key is "0_wid".
        assertEquals(1, db.updateTask(moved, id));
        assertEquals("Moved", db.getTaskByWidgetKey("5_wid").getTitle());
        moved.setWidgetKey("6_wid");
        // A nonzero widget key does replace the stored one, so "5_wid" no longer finds the task.
        db.updateTask(moved, id);
        assertNull(db.getTaskByWidgetKey("5_wid"));
        // An unknown id updates and deletes nothing, and the single task remains.
        assertEquals(0, db.updateTask(moved, "99"));
        assertEquals(0, db.deleteTask("99"));
        assertEquals(1, db.countTasks());
    }
}

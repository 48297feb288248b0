/*
 * Keeps calendar tasks in the SQLite table tbltask and named lists in tbllist, turning rows into
 * KhmerDay objects and back. Writers put each KhmerDay field into its own column and format the
 * day as text with one shared pattern. Readers select rows by list, reminded flag, widget key,
 * month or exact day, read every column by name and parse that text back into a Calendar. Most
 * methods open the database, do one operation and close it again. Any change of schema version
 * drops both tables and recreates them, seeding tbllist from a string-array resource.
 */
package com.garsano.khmer.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class TaskDatabase extends SQLiteOpenHelper {
    private final Context context;
    /**
     * One pattern, two-digit day, full month name and four-digit year, is used both to write
     * statedate and to parse it back. The stored text must therefore match it exactly, and
     * getTasksByStateDate compares that text character for character.
     */
    private final SimpleDateFormat dateFormat;

    public TaskDatabase(final Context context) {
        // Database name and version 7. Opening a database stored under any other version runs
        // onUpgrade, which discards every stored task and list.
        super(context, "placesdb", null, 7);
        // Locale.US fixes month names to English whatever the device language is. Text written
        // under one device locale still parses, and still equals the strings later calls pass in.
        dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        this.context = context;
    }

    /**
     * Any failure here, including a non-numeric count option, is logged and swallowed, so callers
     * cannot tell whether the row was written.
     */
    public void insertTask(final KhmerDay khmerDay) {
        // The database open and every put run inside the try. A failure at any step before insert
        // therefore skips the insert completely, and the caller is not told.
        try {
            final SQLiteDatabase writableDatabase = getWritableDatabase();
            final ContentValues contentValues = new ContentValues();
            // An imported event keeps its id, so importing the same file again finds and skips it.
            if (!khmerDay.getEventId().equals("0")) contentValues.put("eid", khmerDay.getEventId());
            contentValues.put("description", khmerDay.getTitle());
            // The day is kept as formatted text. emonth and eyear hold the month and year
            // separately, so getTasksByMonth can filter on them without parsing dates.
            contentValues.put("statedate", dateFormat.format(khmerDay.getCalendar().getTime()));
            // The enddate column carries the widget key, not an end date. getTaskByWidgetKey looks
            // tasks up by it, and updateTask may overwrite it.
            contentValues.put("enddate", khmerDay.getWidgetKey());
            contentValues.put("reminded", khmerDay.getReminded());
            contentValues.put("daysremind", khmerDay.getDaysRemind());
            contentValues.put("emonth", khmerDay.getMonth());
            contentValues.put("eyear", khmerDay.getYear());
            // The count option must hold an integer string; anything else throws
            // NumberFormatException before the insert.
            contentValues.put("countingoption", Integer.parseInt(khmerDay.getCountOption()));
            contentValues.put("image", khmerDay.getImageName());
            contentValues.put("hour", khmerDay.getHour());
            contentValues.put("listid", khmerDay.getListId());
            contentValues.put("isfinish", khmerDay.getFinished());
            contentValues.put("mlat", khmerDay.getLatitude());
            contentValues.put("mlng", khmerDay.getLongitude());
            // When eid is left out, its AUTOINCREMENT primary key assigns a fresh id. The row id
            // that insert returns, or -1 on failure, is discarded here.
            writableDatabase.insert("tbltask", null, contentValues);
            writableDatabase.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("errror=", "" + ex.getMessage());
        }
    }

    /**
     * Returns how many rows had this eid: 0 when none did, or -1 when the delete threw. Unlike
     * most methods here, it leaves the database open afterwards.
     */
    public int deleteTask(final String eventId) {
        int deletedRows = -1;
        try {
            // eventId is bound as a string against the INTEGER eid column. SQLite's integer
            // affinity converts a numeric string such as "5" before comparing, so it still
            // matches.
            deletedRows = getWritableDatabase().delete("tbltask", "eid=?", new String[]{eventId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedRows;
    }

    /**
     * Counts every row in tbltask, finished or not, across every list.
     */
    public long countTasks() {
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final long queryNumEntries = DatabaseUtils.queryNumEntries(readableDatabase, "tbltask");
        // queryNumEntries has already produced the number, so closing the database here does not
        // affect the result.
        readableDatabase.close();
        return queryNumEntries;
    }

    /**
     * selectedList == -2 selects finished tasks, selectedList >= 0 selects one list, and any other
     * value, such as -1, returns every task.
     */
    public List<KhmerDay> getTasksByList(int selectedList) {
        final List<KhmerDay> list = new ArrayList<KhmerDay>();
        // Columns are read back by name further down, so their order in this array does not
        // matter.
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish", "isfinish", "mlat", "mlng"};
        // The int is joined directly into the clause text, so no selection arguments are needed;
        // for example, 3 becomes "listid=3".
        final String selection = (selectedList == -2)? "isfinish=1" : ((selectedList >= 0)? "listid=" + selectedList : null);
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        // No ORDER BY is given, so rows arrive in whatever order SQLite scans them.
        final Cursor query = readableDatabase.query("tbltask", columns, selection, null, null, null, null, null);
        Date date;
        String title;
        String widgetKey;
        String startDate;
        Calendar calendar;
        // moveToFirst returns false when nothing matches, so an empty result gives an empty list
        // rather than null.
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int reminded = query.getInt(query.getColumnIndex("reminded"));
                final int daysRemind = query.getInt(query.getColumnIndex("daysremind"));
                title = query.getString(query.getColumnIndex("description"));
                widgetKey = query.getString(query.getColumnIndex("enddate"));
                startDate = query.getString(query.getColumnIndex("statedate"));
                final String eventId = query.getString(query.getColumnIndex("eid"));
                final String month = query.getString(query.getColumnIndex("emonth"));
                final String year = query.getString(query.getColumnIndex("eyear"));
                // countingoption is stored as an INTEGER and handed back as its decimal string.
                // That is the same form insertTask and updateTask turn back into an int with
                // Integer.parseInt.
                final String countOption = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String imageName = query.getString(query.getColumnIndex("image"));
                final String hour = query.getString(query.getColumnIndex("hour"));
                final int listId = query.getInt(query.getColumnIndex("listid"));
                final int finished = query.getInt(query.getColumnIndex("isfinish"));
                final String latitude = query.getString(query.getColumnIndex("mlat"));
                final String longitude = query.getString(query.getColumnIndex("mlng"));
                // A bad date leaves date null, and Calendar.setTime(null) then throws, so one
                // malformed row aborts the whole read.
                try {
                    date = dateFormat.parse(startDate);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    date = null;
                }
                // Each row gets its own Calendar instance, so the KhmerDay objects in the returned
                // list never share one.
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                final KhmerDay khmerDay = new KhmerDay(calendar, title);
                khmerDay.setTitle(title);
                khmerDay.setWidgetKey(widgetKey);
                khmerDay.setReminded(reminded);
                khmerDay.setDaysRemind(daysRemind);
                khmerDay.setMonth(month);
                khmerDay.setYear(year);
                // The row id is carried as the event id, and callers pass it back as the eid for
                // update and delete.
                khmerDay.setEventId(eventId);
                khmerDay.setListId(listId);
                khmerDay.setHour(hour);
                khmerDay.setImageName(imageName);
                khmerDay.setCountOption(countOption);
                khmerDay.setFinished(finished);
                khmerDay.setLatitude(latitude);
                khmerDay.setLongitude(longitude);
                list.add(khmerDay);
                query.moveToNext();
            }
        }
        // The cursor is closed before the database it was read from.
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Uses the same row-to-KhmerDay mapping as getTasksByList, but keeps only rows whose reminded
     * column equals remindedValue. Rows come in no requested order.
     */
    public List<KhmerDay> getTasksByReminded(final int remindedValue) {
        final List<KhmerDay> list = new ArrayList<KhmerDay>();
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish", "isfinish", "mlat", "mlng"};
        // The int is passed as a bound string argument. The INTEGER affinity of reminded lets "1"
        // match a stored 1.
        final String[] selectionArgs = {String.valueOf(remindedValue)};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, "reminded=?", selectionArgs, null, null, null, null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int reminded = query.getInt(query.getColumnIndex("reminded"));
                final int daysRemind = query.getInt(query.getColumnIndex("daysremind"));
                final String title = query.getString(query.getColumnIndex("description"));
                final String widgetKey = query.getString(query.getColumnIndex("enddate"));
                final String startDate = query.getString(query.getColumnIndex("statedate"));
                final String eventId = query.getString(query.getColumnIndex("eid"));
                final String month = query.getString(query.getColumnIndex("emonth"));
                final String year = query.getString(query.getColumnIndex("eyear"));
                final String countOption = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String imageName = query.getString(query.getColumnIndex("image"));
                final String hour = query.getString(query.getColumnIndex("hour"));
                final int listId = query.getInt(query.getColumnIndex("listid"));
                final int finished = query.getInt(query.getColumnIndex("isfinish"));
                final String latitude = query.getString(query.getColumnIndex("mlat"));
                final String longitude = query.getString(query.getColumnIndex("mlng"));
                Date date = null;
                try {
                    date = dateFormat.parse(startDate);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                final KhmerDay khmerDay = new KhmerDay(calendar, title);
                khmerDay.setTitle(title);
                khmerDay.setWidgetKey(widgetKey);
                khmerDay.setReminded(reminded);
                khmerDay.setDaysRemind(daysRemind);
                khmerDay.setMonth(month);
                khmerDay.setYear(year);
                khmerDay.setEventId(eventId);
                khmerDay.setListId(listId);
                khmerDay.setHour(hour);
                khmerDay.setImageName(imageName);
                khmerDay.setCountOption(countOption);
                khmerDay.setFinished(finished);
                khmerDay.setLatitude(latitude);
                khmerDay.setLongitude(longitude);
                list.add(khmerDay);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Returns the last matching row, or null if none; latitude and longitude are not selected, so
     * they stay unset.
     */
    public KhmerDay getTaskByWidgetKey(final String key) {
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish"};
        final String[] selectionArgs = {key};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, "enddate=?", selectionArgs, null, null, null, null);
        KhmerDay khmerDay = null;
        // Each matching row replaces khmerDay. There is no ORDER BY, so when several rows share a
        // key, which row ends up last follows SQLite's scan order.
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int reminded = query.getInt(query.getColumnIndex("reminded"));
                final int daysRemind = query.getInt(query.getColumnIndex("daysremind"));
                final String title = query.getString(query.getColumnIndex("description"));
                final String widgetKey = query.getString(query.getColumnIndex("enddate"));
                final String startDate = query.getString(query.getColumnIndex("statedate"));
                final String eventId = query.getString(query.getColumnIndex("eid"));
                final String month = query.getString(query.getColumnIndex("emonth"));
                final String year = query.getString(query.getColumnIndex("eyear"));
                final String countOption = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String imageName = query.getString(query.getColumnIndex("image"));
                final String hour = query.getString(query.getColumnIndex("hour"));
                final int listId = query.getInt(query.getColumnIndex("listid"));
                final int finished = query.getInt(query.getColumnIndex("isfinish"));
                Date date;
                try {
                    date = dateFormat.parse(startDate);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    date = null;
                }
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                khmerDay = new KhmerDay(calendar, title);
                khmerDay.setTitle(title);
                khmerDay.setWidgetKey(widgetKey);
                khmerDay.setReminded(reminded);
                khmerDay.setDaysRemind(daysRemind);
                khmerDay.setMonth(month);
                khmerDay.setYear(year);
                khmerDay.setEventId(eventId);
                khmerDay.setListId(listId);
                khmerDay.setHour(hour);
                khmerDay.setImageName(imageName);
                khmerDay.setCountOption(countOption);
                khmerDay.setFinished(finished);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return khmerDay;
    }

    /**
     * An empty selectedMonth drops the filter, so every task is returned and selectedYear is
     * ignored. Otherwise both month and year must equal the stored text exactly.
     */
    public List<KhmerDay> getTasksByMonth(final String selectedMonth, final String selectedYear) throws ParseException {
        final List<KhmerDay> list = new ArrayList<KhmerDay>();
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish", "mlat", "mlng"};
        final String[] selectionArgs = {selectedMonth, selectedYear};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        // Rows sort by year, then month, then statedate, all compared as text. Within one month,
        // the two-digit day makes statedate sort by day, so "03 ..." comes before "21 ...".
        final Cursor query = readableDatabase.query("tbltask", columns, selectedMonth.isEmpty()? null : "emonth=? AND eyear=?", (selectedMonth.isEmpty()? null : selectionArgs), null, null, "eyear ASC, emonth ASC, statedate ASC", null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int reminded = query.getInt(query.getColumnIndex("reminded"));
                final int daysRemind = query.getInt(query.getColumnIndex("daysremind"));
                final String title = query.getString(query.getColumnIndex("description"));
                final String widgetKey = query.getString(query.getColumnIndex("enddate"));
                final String startDate = query.getString(query.getColumnIndex("statedate"));
                final String eventId = query.getString(query.getColumnIndex("eid"));
                final String month = query.getString(query.getColumnIndex("emonth"));
                final String year = query.getString(query.getColumnIndex("eyear"));
                final String countOption = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String imageName = query.getString(query.getColumnIndex("image"));
                final String hour = query.getString(query.getColumnIndex("hour"));
                final int listId = query.getInt(query.getColumnIndex("listid"));
                final int finished = query.getInt(query.getColumnIndex("isfinish"));
                final String latitude = query.getString(query.getColumnIndex("mlat"));
                final String longitude = query.getString(query.getColumnIndex("mlng"));
                // Unlike the other readers, a statedate that fails to parse is not caught here.
                // The ParseException leaves the method, so the caller receives no list at all.
                final Date date = dateFormat.parse(startDate);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                final KhmerDay khmerDay = new KhmerDay(calendar, title);

                khmerDay.setTitle(title);
                khmerDay.setWidgetKey(widgetKey);
                khmerDay.setReminded(reminded);
                khmerDay.setDaysRemind(daysRemind);
                khmerDay.setMonth(month);
                khmerDay.setYear(year);
                khmerDay.setEventId(eventId);
                khmerDay.setListId(listId);
                khmerDay.setHour(hour);
                khmerDay.setImageName(imageName);
                khmerDay.setCountOption(countOption);
                khmerDay.setFinished(finished);
                khmerDay.setLatitude(latitude);
                khmerDay.setLongitude(longitude);
                list.add(khmerDay);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Creates both tables, then adds one tbllist row for each name in R.array.tlist, with explicit
     * ids in array order. For example, a three-name array gives listids 0, 1 and 2.
     */
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // The column names are used as they stand: statedate holds the formatted day, enddate the
        // widget key, and emonth and eyear the month and year text. eid is the key that every
        // update and delete matches on.
        sqLiteDatabase.execSQL("CREATE TABLE tbltask(eid INTEGER PRIMARY KEY AUTOINCREMENT,description TEXT,statedate TEXT,enddate TEXT,reminded INTEGER,emonth TEXT,eyear TEXT,countingoption INTEGER,image TEXT,hour TEXT,listid INTEGER,isfinish INTEGER,mlat TEXT,mlng TEXT,place_addr TEXT,revcol1 TEXT,daysremind INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE tbllist(listid INTEGER PRIMARY KEY AUTOINCREMENT,list_name TEXT,listrev TEXT)");
        String[] stringArray = context.getResources().getStringArray(R.array.tlist);
        for (int i = 0; i < stringArray.length; ++i) {
            // Binding the name as an argument keeps quotes inside list names from breaking the
            // statement. This insert leaves listrev empty.
            sqLiteDatabase.execSQL("INSERT INTO tbllist VALUES(?,?,'')", new Object[]{i, stringArray[i]});
        }
    }

    /**
     * Any version change, up or down, drops both tables and rebuilds them through onCreate. All
     * tasks are lost, and the lists go back to the seeded set.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbltask");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbllist");
        this.onCreate(sqLiteDatabase);
    }

    /**
     * Matches statedate as exact text. stateDate must be written in the same English day, month
     * name and year form that the shared formatter produces, or nothing is found.
     */
    public List<KhmerDay> getTasksByStateDate(final String stateDate) {
        final List<KhmerDay> list = new ArrayList<KhmerDay>();
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish", "isfinish", "mlat", "mlng"};
        final String[] selectionArgs = {stateDate};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, "statedate=?", selectionArgs, null, null, "statedate ASC", null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int reminded = query.getInt(query.getColumnIndex("reminded"));
                final int daysRemind = query.getInt(query.getColumnIndex("daysremind"));
                final String title = query.getString(query.getColumnIndex("description"));
                final String widgetKey = query.getString(query.getColumnIndex("enddate"));
                final String startDate = query.getString(query.getColumnIndex("statedate"));
                final String eventId = query.getString(query.getColumnIndex("eid"));
                final String month = query.getString(query.getColumnIndex("emonth"));
                final String year = query.getString(query.getColumnIndex("eyear"));
                final String countOption = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String imageName = query.getString(query.getColumnIndex("image"));
                final String hour = query.getString(query.getColumnIndex("hour"));
                final int listId = query.getInt(query.getColumnIndex("listid"));
                final int finished = query.getInt(query.getColumnIndex("isfinish"));
                final String latitude = query.getString(query.getColumnIndex("mlat"));
                final String longitude = query.getString(query.getColumnIndex("mlng"));
                Date date = null;
                try {
                    date = dateFormat.parse(startDate);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                final KhmerDay khmerDay = new KhmerDay(calendar, title);
                khmerDay.setTitle(title);
                khmerDay.setWidgetKey(widgetKey);
                khmerDay.setReminded(reminded);
                khmerDay.setDaysRemind(daysRemind);
                khmerDay.setMonth(month);
                khmerDay.setYear(year);
                khmerDay.setEventId(eventId);
                khmerDay.setListId(listId);
                khmerDay.setHour(hour);
                khmerDay.setImageName(imageName);
                khmerDay.setCountOption(countOption);
                khmerDay.setFinished(finished);
                khmerDay.setLatitude(latitude);
                khmerDay.setLongitude(longitude);
                list.add(khmerDay);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Returns list names ordered by listid. While ids run from 0 to n-1, as onCreate seeds them,
     * each name's position in the result equals its listid.
     */
    public ArrayList<String> getListNames() {
        final ArrayList<String> list = new ArrayList<String>();
        final String[] columns = {"listid", "list_name"};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbllist", columns, null, null, null, null, "listid ASC", null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                list.add(query.getString(query.getColumnIndex("list_name")));
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Wraps the real lists with a "-1" all-lists entry first and a "-2" finished entry last; these
     * ids are the selectedList values getTasksByList understands.
     */
    public List<CalendarListItem> getListEntriesWithAll() {
        final List<CalendarListItem> list = new ArrayList<CalendarListItem>();
        // The all-lists entry is added before the query so that it stays first.
        list.add(new CalendarListItem("-1", context.getString(R.string.alllists)));
        final String[] columns = {"listid", "list_name"};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        // Unlike getListNames, no ORDER BY is given here, so the real lists follow SQLite's scan
        // order.
        final Cursor query = readableDatabase.query("tbllist", columns, null, null, null, null, null, null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final CalendarListItem calendarListItem = new CalendarListItem(String.valueOf(query.getInt(query.getColumnIndex("listid"))), query.getString(query.getColumnIndex("list_name")));
                // Counts start at 0 here. TaskListAdapter shows the real per-list counts, which it
                // takes from getListTaskCounts.
                calendarListItem.setTaskCount(0);
                list.add(calendarListItem);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        // Added after the loop so that the finished entry stays last.
        list.add(new CalendarListItem("-2", context.getString(R.string.finish)));
        return list;
    }

    /**
     * Groups tasks by listid and counts each group. For example, tasks in lists 0, 0 and 2 give
     * the items ("0", 2) and ("2", 1). Lists with no tasks get no item, and every name is left
     * empty.
     */
    public List<CalendarListItem> getListTaskCounts() {
        final ArrayList<CalendarListItem> list = new ArrayList<CalendarListItem>();
        // The alias num_tasks lets the count be read by column name in the loop below.
        final String[] columns = {"listid", "count(listid) AS num_tasks"};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, null, null, "listid", null, null, null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                // The id is turned into a string so it can be compared with the string ids of the
                // list entries.
                final String listId = String.valueOf(query.getInt(query.getColumnIndex("listid")));
                final int taskCount = query.getInt(query.getColumnIndex("num_tasks"));
                final CalendarListItem calendarListItem = new CalendarListItem(listId, "");
                calendarListItem.setTaskCount(taskCount);
                list.add(calendarListItem);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Starts as true and turns false when the cursor is null or holds no row, so the result is
     * true only when some row has this eid.
     */
    public boolean taskExists(final String eventId) {
        boolean exists = true;
        final String[] columns = {"eid"};
        final String[] selectionArgs = {eventId};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        // Only eid is selected, because all that matters is whether any row comes back.
        final Cursor query = readableDatabase.query("tbltask", columns, "eid=?", selectionArgs, null, null, null);
        if (query != null){
            if (query.getCount() <= 0){
                exists = false;
            }
            query.close();
        }else {
            Log.e("row=", "bexist");
            exists = false;
        }
        readableDatabase.close();
        return exists;
    }

    /**
     * Rewrites the task whose eid equals eventId and returns the number of rows changed, 0 if none
     * matched. Unlike insertTask, a count option that isn't an integer throws
     * NumberFormatException to the caller.
     */
    public long updateTask(final KhmerDay khmerDay, final String eventId) {
        final SQLiteDatabase writableDatabase = getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("description", khmerDay.getTitle());
        contentValues.put("statedate", dateFormat.format(khmerDay.getCalendar().getTime()));
        // "0_wid" marks an unchanged widget key, so the stored enddate is left as is.
        if (!khmerDay.getWidgetKey().equals("0_wid")) {
            contentValues.put("enddate", khmerDay.getWidgetKey());
        }
        contentValues.put("reminded", khmerDay.getReminded());
        contentValues.put("emonth", khmerDay.getMonth());
        contentValues.put("eyear", khmerDay.getYear());
        contentValues.put("countingoption", Integer.parseInt(khmerDay.getCountOption()));
        contentValues.put("image", khmerDay.getImageName());
        contentValues.put("hour", khmerDay.getHour());
        contentValues.put("listid", khmerDay.getListId());
        contentValues.put("isfinish", khmerDay.getFinished());
        contentValues.put("mlat", khmerDay.getLatitude());
        contentValues.put("mlng", khmerDay.getLongitude());
        // The row is matched only on eid. The values come from khmerDay, whose own event id is not
        // consulted.
        final long update = writableDatabase.update("tbltask", contentValues, "eid=?", new String[]{eventId});
        writableDatabase.close();
        return update;
    }

    /**
     * Changes only the reminded column of the row with this eid, and does not report how many rows
     * changed.
     */
    public void updateReminded(final KhmerDay khmerDay, final String eventId) {
        final SQLiteDatabase writableDatabase = getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("reminded", khmerDay.getReminded());
        writableDatabase.update("tbltask", contentValues, "eid=?", new String[]{eventId});
        writableDatabase.close();
    }
}

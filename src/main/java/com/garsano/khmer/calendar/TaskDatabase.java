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

/**
 * Stores calendar tasks in tbltask and named task lists in tbllist; every read opens its own
 * connection and closes it before returning.
 */
class TaskDatabase extends SQLiteOpenHelper {
    private final Context context;
    private final SimpleDateFormat dateFormat;

    public TaskDatabase(final Context context) {
        // Raising the version number runs onUpgrade, which drops both tables and every stored
        // task.
        super(context, "placesdb", null, 7);
        // Dates are stored as text in this pattern, e.g. "05 March 2024"; the same formatter
        // parses them back, so changing it leaves older rows unparseable.
        dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.US);
        this.context = context;
    }

    /**
     * Any failure here, including a non-numeric week sign, is logged and swallowed, so callers
     * cannot tell whether the row was written.
     */
    public void insertTask(final KhmerDay khmerDay) {
        try {
            final SQLiteDatabase writableDatabase = getWritableDatabase();
            final ContentValues contentValues = new ContentValues();
            // An imported event keeps its id, so importing the same file again finds and skips it.
            if (!khmerDay.getDayNote().equals("0")) contentValues.put("eid", khmerDay.getDayNote());
            contentValues.put("description", khmerDay.getTitle());
            contentValues.put("statedate", dateFormat.format(khmerDay.getCalendar().getTime()));
            contentValues.put("enddate", khmerDay.getEventName());
            contentValues.put("reminded", khmerDay.getDayKind());
            contentValues.put("daysremind", khmerDay.getColorIndex());
            contentValues.put("emonth", khmerDay.getMonth());
            contentValues.put("eyear", khmerDay.getYearText());
            // The week sign must hold an integer string; anything else throws
            // NumberFormatException before the insert.
            contentValues.put("countingoption", Integer.parseInt(khmerDay.getWeekSign()));
            contentValues.put("image", khmerDay.getMoonState());
            contentValues.put("hour", khmerDay.getZodiacCode());
            contentValues.put("listid", khmerDay.getSortIndex());
            contentValues.put("isfinish", khmerDay.getColorTag());
            contentValues.put("mlat", khmerDay.getLunarNote());
            contentValues.put("mlng", khmerDay.getExtraNote());
            writableDatabase.insert("tbltask", null, contentValues);
            writableDatabase.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("errror=", "" + ex.getMessage());
        }
    }

    /**
     * Returns the number of rows removed, or -1 if the delete threw.
     */
    public int deleteTask(final String s) {
        int delete = -1;
        try {
            delete = getWritableDatabase().delete("tbltask", "eid=?", new String[]{s});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delete;
    }

    public long countTasks() {
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final long queryNumEntries = DatabaseUtils.queryNumEntries(readableDatabase, "tbltask");
        readableDatabase.close();
        return queryNumEntries;
    }

    /**
     * n == -2 selects finished tasks, n >= 0 selects one list, and any other value, such as -1,
     * returns every task.
     */
    public List<KhmerDay> getTasksByList(int n) {
        final List<KhmerDay> list = new ArrayList<KhmerDay>();
        // The column list names isfinish twice; the duplicate is harmless because values are read
        // by name.
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish", "isfinish", "mlat", "mlng"};
        final String s = (n == -2)? "isfinish=1" : ((n >= 0)? "listid=" + n : null);
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, s, null, null, null, null, null);
        Date parse;
        String string;
        String string2;
        String string3;
        Calendar instance;
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                // getColumnIndex returns -1 for a column not in the projection, so every name read
                // below must appear in columns.
                final int int1 = query.getInt(query.getColumnIndex("reminded"));
                final int int2 = query.getInt(query.getColumnIndex("daysremind"));
                string = query.getString(query.getColumnIndex("description"));
                string2 = query.getString(query.getColumnIndex("enddate"));
                string3 = query.getString(query.getColumnIndex("statedate"));
                final String string4 = query.getString(query.getColumnIndex("eid"));
                final String string5 = query.getString(query.getColumnIndex("emonth"));
                final String string6 = query.getString(query.getColumnIndex("eyear"));
                final String value = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String string7 = query.getString(query.getColumnIndex("image"));
                final String string8 = query.getString(query.getColumnIndex("hour"));
                final int int3 = query.getInt(query.getColumnIndex("listid"));
                final int int4 = query.getInt(query.getColumnIndex("isfinish"));
                final String string9 = query.getString(query.getColumnIndex("mlat"));
                final String string10 = query.getString(query.getColumnIndex("mlng"));
                // A bad date leaves parse null, and Calendar.setTime(null) then throws, so one
                // malformed row aborts the whole read.
                try {
                    parse = dateFormat.parse(string3);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    parse = null;
                }
                instance = Calendar.getInstance();
                instance.setTime(parse);
                final KhmerDay khmerDay = new KhmerDay(instance, string);
                khmerDay.setTitle(string);
                khmerDay.setEventName(string2);
                khmerDay.setDayKind(int1);
                khmerDay.setColorIndex(int2);
                khmerDay.setMonth(string5);
                khmerDay.setYear(string6);
                // The row id is carried in the day note, and callers pass it back as the eid for
                // update and delete.
                khmerDay.setDayNote(string4);
                khmerDay.setSortIndex(int3);
                khmerDay.setZodiacCode(string8);
                khmerDay.setMoonState(string7);
                khmerDay.setWeekSign(value);
                khmerDay.setColorTag(int4);
                khmerDay.setLunarNote(string9);
                khmerDay.setExtraNote(string10);
                list.add(khmerDay);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    public List<KhmerDay> getTasksByReminded(final int n) {
        final List<KhmerDay> list = new ArrayList<KhmerDay>();
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish", "isfinish", "mlat", "mlng"};
        final String[] selectionArgs = {String.valueOf(n)};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, "reminded=?", selectionArgs, null, null, null, null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int int1 = query.getInt(query.getColumnIndex("reminded"));
                final int int2 = query.getInt(query.getColumnIndex("daysremind"));
                final String string = query.getString(query.getColumnIndex("description"));
                final String string2 = query.getString(query.getColumnIndex("enddate"));
                final String string3 = query.getString(query.getColumnIndex("statedate"));
                final String string4 = query.getString(query.getColumnIndex("eid"));
                final String string5 = query.getString(query.getColumnIndex("emonth"));
                final String string6 = query.getString(query.getColumnIndex("eyear"));
                final String value = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String string7 = query.getString(query.getColumnIndex("image"));
                final String string8 = query.getString(query.getColumnIndex("hour"));
                final int int3 = query.getInt(query.getColumnIndex("listid"));
                final int int4 = query.getInt(query.getColumnIndex("isfinish"));
                final String string9 = query.getString(query.getColumnIndex("mlat"));
                final String string10 = query.getString(query.getColumnIndex("mlng"));
                Date parse = null;
                try {
                    parse = dateFormat.parse(string3);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                final Calendar instance = Calendar.getInstance();
                instance.setTime(parse);
                final KhmerDay khmerDay = new KhmerDay(instance, string);
                khmerDay.setTitle(string);
                khmerDay.setEventName(string2);
                khmerDay.setDayKind(int1);
                khmerDay.setColorIndex(int2);
                khmerDay.setMonth(string5);
                khmerDay.setYear(string6);
                khmerDay.setDayNote(string4);
                khmerDay.setSortIndex(int3);
                khmerDay.setZodiacCode(string8);
                khmerDay.setMoonState(string7);
                khmerDay.setWeekSign(value);
                khmerDay.setColorTag(int4);
                khmerDay.setLunarNote(string9);
                khmerDay.setExtraNote(string10);
                list.add(khmerDay);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Returns the last matching row, or null if none; lunar and extra notes are not selected, so
     * they stay unset.
     */
    public KhmerDay getTaskByEndDate(final String s) {
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish"};
        final String[] selectionArgs = {s};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, "enddate=?", selectionArgs, null, null, null, null);
        KhmerDay khmerDay = null;
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int int1 = query.getInt(query.getColumnIndex("reminded"));
                final int int2 = query.getInt(query.getColumnIndex("daysremind"));
                final String string = query.getString(query.getColumnIndex("description"));
                final String string2 = query.getString(query.getColumnIndex("enddate"));
                final String string3 = query.getString(query.getColumnIndex("statedate"));
                final String string4 = query.getString(query.getColumnIndex("eid"));
                final String string5 = query.getString(query.getColumnIndex("emonth"));
                final String string6 = query.getString(query.getColumnIndex("eyear"));
                final String value = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String string7 = query.getString(query.getColumnIndex("image"));
                final String string8 = query.getString(query.getColumnIndex("hour"));
                final int int3 = query.getInt(query.getColumnIndex("listid"));
                final int int4 = query.getInt(query.getColumnIndex("isfinish"));
                Date parse;
                try {
                    parse = dateFormat.parse(string3);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                    parse = null;
                }
                final Calendar instance = Calendar.getInstance();
                instance.setTime(parse);
                khmerDay = new KhmerDay(instance, string);
                khmerDay.setTitle(string);
                khmerDay.setEventName(string2);
                khmerDay.setDayKind(int1);
                khmerDay.setColorIndex(int2);
                khmerDay.setMonth(string5);
                khmerDay.setYear(string6);
                khmerDay.setDayNote(string4);
                khmerDay.setSortIndex(int3);
                khmerDay.setZodiacCode(string8);
                khmerDay.setMoonState(string7);
                khmerDay.setWeekSign(value);
                khmerDay.setColorTag(int4);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return khmerDay;
    }

    /**
     * An empty month means no filter and returns every task; the year is then ignored.
     */
    public List<KhmerDay> getTasksByMonth(final String s, final String s2) throws ParseException {
        final List<KhmerDay> list = new ArrayList<KhmerDay>();
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish", "mlat", "mlng"};
        final String[] selectionArgs = {s, s2};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        // statedate sorts as text, so within a month "02 ..." comes before "10 ...", which only
        // holds because the day is zero-padded.
        final Cursor query = readableDatabase.query("tbltask", columns, s.isEmpty()? null : "emonth=? AND eyear=?", (s.isEmpty()? null : selectionArgs), null, null, "eyear ASC, emonth ASC, statedate ASC", null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int int1 = query.getInt(query.getColumnIndex("reminded"));
                final int int2 = query.getInt(query.getColumnIndex("daysremind"));
                final String string = query.getString(query.getColumnIndex("description"));
                final String string2 = query.getString(query.getColumnIndex("enddate"));
                final String string3 = query.getString(query.getColumnIndex("statedate"));
                final String string4 = query.getString(query.getColumnIndex("eid"));
                final String string5 = query.getString(query.getColumnIndex("emonth"));
                final String string6 = query.getString(query.getColumnIndex("eyear"));
                final String value = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String string7 = query.getString(query.getColumnIndex("image"));
                final String string8 = query.getString(query.getColumnIndex("hour"));
                final int int3 = query.getInt(query.getColumnIndex("listid"));
                final int int4 = query.getInt(query.getColumnIndex("isfinish"));
                final String string9 = query.getString(query.getColumnIndex("mlat"));
                final String string10 = query.getString(query.getColumnIndex("mlng"));
                // Unlike the other reads, a bad stored date here propagates ParseException to the
                // caller.
                final Date parse = dateFormat.parse(string3);
                final Calendar instance = Calendar.getInstance();
                instance.setTime(parse);
                final KhmerDay khmerDay =
                        string.equals(context.getString(R.string.sel)) ?
                            new KhmerDay(instance, string) :
                            new KhmerDay(instance, string);

                khmerDay.setTitle(string);
                khmerDay.setEventName(string2);
                khmerDay.setDayKind(int1);
                khmerDay.setColorIndex(int2);
                khmerDay.setMonth(string5);
                khmerDay.setYear(string6);
                khmerDay.setDayNote(string4);
                khmerDay.setSortIndex(int3);
                khmerDay.setZodiacCode(string8);
                khmerDay.setMoonState(string7);
                khmerDay.setWeekSign(value);
                khmerDay.setColorTag(int4);
                khmerDay.setLunarNote(string9);
                khmerDay.setExtraNote(string10);
                list.add(khmerDay);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE tbltask(eid INTEGER PRIMARY KEY AUTOINCREMENT,description TEXT,statedate TEXT,enddate TEXT,reminded INTEGER,emonth TEXT,eyear TEXT,countingoption INTEGER,image TEXT,hour TEXT,listid INTEGER,isfinish INTEGER,mlat TEXT,mlng TEXT,place_addr TEXT,revcol1 TEXT,daysremind INTEGER)");
        sqLiteDatabase.execSQL("CREATE TABLE tbllist(listid INTEGER PRIMARY KEY AUTOINCREMENT,list_name TEXT,listrev TEXT)");
        String[] stringArray = context.getResources().getStringArray(R.array.tlist);
        for (int i = 0; i < stringArray.length; ++i) {
            // Supplying the id explicitly keeps list ids equal to their position in the resource
            // array.
            sqLiteDatabase.execSQL("INSERT INTO tbllist VALUES(?,?,'')", new Object[]{i, stringArray[i]});
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int n, final int n2) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbltask");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS tbllist");
        this.onCreate(sqLiteDatabase);
    }

    public List<KhmerDay> getTasksByStateDate(final String s) {
        final List<KhmerDay> list = new ArrayList<KhmerDay>();
        final String[] columns = {"eid", "description", "statedate", "enddate", "reminded", "daysremind", "emonth", "eyear", "countingoption", "hour", "image", "listid", "isfinish", "isfinish", "mlat", "mlng"};
        final String[] selectionArgs = {s};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, "statedate=?", selectionArgs, null, null, "statedate ASC", null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final int int1 = query.getInt(query.getColumnIndex("reminded"));
                final int int2 = query.getInt(query.getColumnIndex("daysremind"));
                final String string = query.getString(query.getColumnIndex("description"));
                final String string2 = query.getString(query.getColumnIndex("enddate"));
                final String string3 = query.getString(query.getColumnIndex("statedate"));
                final String string4 = query.getString(query.getColumnIndex("eid"));
                final String string5 = query.getString(query.getColumnIndex("emonth"));
                final String string6 = query.getString(query.getColumnIndex("eyear"));
                final String value = String.valueOf(query.getInt(query.getColumnIndex("countingoption")));
                final String string7 = query.getString(query.getColumnIndex("image"));
                final String string8 = query.getString(query.getColumnIndex("hour"));
                final int int3 = query.getInt(query.getColumnIndex("listid"));
                final int int4 = query.getInt(query.getColumnIndex("isfinish"));
                final String string9 = query.getString(query.getColumnIndex("mlat"));
                final String string10 = query.getString(query.getColumnIndex("mlng"));
                Date parse = null;
                try {
                    parse = dateFormat.parse(string3);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                final Calendar instance = Calendar.getInstance();
                instance.setTime(parse);
                final KhmerDay khmerDay = new KhmerDay(instance, string);
                khmerDay.setTitle(string);
                khmerDay.setEventName(string2);
                khmerDay.setDayKind(int1);
                khmerDay.setColorIndex(int2);
                khmerDay.setMonth(string5);
                khmerDay.setYear(string6);
                khmerDay.setDayNote(string4);
                khmerDay.setSortIndex(int3);
                khmerDay.setZodiacCode(string8);
                khmerDay.setMoonState(string7);
                khmerDay.setWeekSign(value);
                khmerDay.setColorTag(int4);
                khmerDay.setLunarNote(string9);
                khmerDay.setExtraNote(string10);
                list.add(khmerDay);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    /**
     * Names come back in listid order, so positions line up with list ids only while ids stay
     * contiguous from 0.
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
     * ids are the n values getTasksByList understands.
     */
    public List<CalendarListItem> getListEntriesWithAll() {
        final List<CalendarListItem> list = new ArrayList<CalendarListItem>();
        list.add(new CalendarListItem("-1", context.getString(R.string.alllists)));
        final String[] columns = {"listid", "list_name"};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbllist", columns, null, null, null, null, null, null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final CalendarListItem calendarListItem = new CalendarListItem(String.valueOf(query.getInt(query.getColumnIndex("listid"))), query.getString(query.getColumnIndex("list_name")));
                calendarListItem.setTaskCount(0);
                list.add(calendarListItem);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        list.add(new CalendarListItem("-2", context.getString(R.string.finish)));
        return list;
    }

    /**
     * One entry per listid that has at least one task, with an empty name; lists with no tasks are
     * absent rather than counted as zero.
     */
    public List<CalendarListItem> getListTaskCounts() {
        final ArrayList<CalendarListItem> list = new ArrayList<CalendarListItem>();
        final String[] columns = {"listid", "count(listid) AS num_tasks"};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, null, null, "listid", null, null, null);
        if (query != null && query.moveToFirst()) {
            while (!query.isAfterLast()) {
                final String value = String.valueOf(query.getInt(query.getColumnIndex("listid")));
                final int int1 = query.getInt(query.getColumnIndex("num_tasks"));
                final CalendarListItem calendarListItem = new CalendarListItem(value, "");
                calendarListItem.setTaskCount(int1);
                list.add(calendarListItem);
                query.moveToNext();
            }
        }
        if (query != null) query.close();
        readableDatabase.close();
        return list;
    }

    public boolean taskExists(final String s) {
        boolean b = true;
        final String[] columns = {"eid"};
        final String[] selectionArgs = {s};
        final SQLiteDatabase readableDatabase = getReadableDatabase();
        final Cursor query = readableDatabase.query("tbltask", columns, "eid=?", selectionArgs, null, null, null);
        if (query != null){
            if (query.getCount() <= 0){
                b = false;
            }
            query.close();
        }else {
            Log.e("row=", "bexist");
            b = false;
        }
        readableDatabase.close();
        return b;
    }

    public long updateTask(final KhmerDay khmerDay, final String s) {
        final SQLiteDatabase writableDatabase = getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("description", khmerDay.getTitle());
        contentValues.put("statedate", dateFormat.format(khmerDay.getCalendar().getTime()));
        // "0_wid" marks an unchanged event name, so the stored enddate is left as is.
        if (!khmerDay.getEventName().equals("0_wid")) {
            contentValues.put("enddate", khmerDay.getEventName());
        }
        contentValues.put("reminded", khmerDay.getDayKind());
        contentValues.put("emonth", khmerDay.getMonth());
        contentValues.put("eyear", khmerDay.getYearText());
        contentValues.put("countingoption", Integer.parseInt(khmerDay.getWeekSign()));
        contentValues.put("image", khmerDay.getMoonState());
        contentValues.put("hour", khmerDay.getZodiacCode());
        contentValues.put("listid", khmerDay.getSortIndex());
        contentValues.put("isfinish", khmerDay.getColorTag());
        contentValues.put("mlat", khmerDay.getLunarNote());
        contentValues.put("mlng", khmerDay.getExtraNote());
        // Returns the number of rows changed; zero means no row had this eid.
        final long update = writableDatabase.update("tbltask", contentValues, "eid=?", new String[]{s});
        writableDatabase.close();
        return update;
    }

    /**
     * Changes only the reminded column, leaving the rest of the row intact.
     */
    public void updateReminded(final KhmerDay khmerDay, final String s) {
        final SQLiteDatabase writableDatabase = getWritableDatabase();
        final ContentValues contentValues = new ContentValues();
        contentValues.put("reminded", khmerDay.getDayKind());
        writableDatabase.update("tbltask", contentValues, "eid=?", new String[]{s});
        writableDatabase.close();
    }
}

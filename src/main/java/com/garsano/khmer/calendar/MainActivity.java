/*
 * Shows a month calendar that marks holiday and stored event days with decorators, and lists the
 * shown month's stored events as rows in a bottom sheet. On creation it opens the task database
 * and counts its tasks. If the count was zero, addHolidays also writes holiday entries while it
 * builds day decorators for four years of calendar days. Then the current month's rows are loaded.
 * Month changes reload the rows through the shared handler. Tapping a day or a row opens the event
 * list screen. The floating button opens the add screen, whose result (request code 44) is
 * appended as a row and may get a reminder. After each month load, a background task works out the
 * header date text. Background and text colours are read from the default shared preferences on
 * every resume.
 */
package com.garsano.khmer.calendar;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import org.joda.time.Period;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Receives one row plus one divider per event; loadEventsForMonth empties it before refilling
     * it.
     */
    private LinearLayout eventContainer;
    private TextView khDateView;
    /**
     * Static so it can be read without an activity instance; onCreate sets it to the display width
     * in pixels.
     */
    static int screenWidth;
    private Toolbar toolbar;
    /**
     * Opened in onCreate and used for the startup count, the per-month query and every insert made
     * by saveEvent.
     */
    private TaskDatabase eventDb;
    /**
     * Created on the main thread in onCreate, so posted work runs there after the current callback
     * returns.
     */
    private Handler handler;
    /**
     * Set in onCreate when the database holds at least one task; while false, addHolidays saves
     * holiday entries as well as decorating days.
     */
    private boolean hasStoredEvents = false;
    private MaterialCalendarView calendarView;

    /**
     * The request code 44 must match the check in onActivityResult, or the added event is never
     * shown.
     */
    private void openAddEvent() {
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.setAction("addeventaction");
        startActivityForResult(intent, 44);
    }

    /**
     * Builds one row: a 100 by 100 icon on the left, the content text between the icon and the day
     * label, and the day label on the right. A 5 pixel divider follows the row. Rows are appended
     * in call order, so the caller's order is the display order. Clicking a row opens the event
     * list for that event.
     */
    private void addEventView(final KhmerDay event, String mDay, String mContent, final String imageName, int mColor) {
        RelativeLayout rowLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rowLayout.setLayoutParams(param1);

        rowLayout.setOnClickListener(v -> {
            Log.e("date=", event.getCalendar().getTime().toString());
            openEventList(event);
        });

        TextView iconView = new TextView(this);
        TextView mContentView = new TextView(this);
        mContentView.setText(mContent);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
                100, 100);
        param2.setMargins(2, 10, 10, 10);
        param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconView.setLayoutParams(param2);
        // Ids 1 and 2 let the RIGHT_OF and LEFT_OF rules below refer to these sibling views.
        iconView.setId(1);
        rowLayout.addView(iconView);
        TextView titleView = new TextView(this);
        // This id must be set before paramdate's LEFT_OF rule reads it.
        titleView.setId(2);

        RelativeLayout.LayoutParams paramdate = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramdate.setMargins(10, 0, 10, 10);
        paramdate.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        paramdate.addRule(RelativeLayout.LEFT_OF, titleView.getId());
        mContentView.setPadding(15, 0, 5, 5);
        mContentView.setLayoutParams(paramdate);
        // Uses the same clock_color preference as the header date, so both texts share one colour.
        mContentView.setTextColor(readClockColor(PreferenceManager.getDefaultSharedPreferences(this)));
        iconView.setWidth(100);

        titleView.setText(mDay);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(mColor);

        Bitmap bitmap;
        // Null, empty or "na" means the event has no picture, and the bundled event icon is used
        // instead.
        if (imageName != null && !imageName.equals("na") && !imageName.isEmpty()) {
            bitmap = loadImageBitmap(imageName);
            iconView.setBackground(toBitmapDrawable(bitmap));
        } else {
            iconView.setBackground(getResources().getDrawable(R.drawable.event_icon));
        }
        // The content and the bold 16sp day label use the same text size.
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        RelativeLayout.LayoutParams paramdate2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramdate2.setMargins(10, 2, 2, 10);
        // The day label sits against the right edge, and the content is bounded on the left by the
        // icon and on the right by this label.
        paramdate2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleView.setLayoutParams(paramdate2);
        rowLayout.addView(mContentView);
        rowLayout.addView(titleView);
        eventContainer.addView(rowLayout);

        // Full width and 5 pixels tall, added after every row to separate it from the next.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 5);
        View divider = new View(this);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.parseColor("#f8f8f8"));
        eventContainer.addView(divider);
    }

    /**
     * Resolves the file under the app's external files directory, turns it into a content URI
     * through FileProvider with the app's authority, and decodes it through MediaStore. Any
     * exception, such as a missing file, is printed and null is returned. The same null, empty and
     * "na" guard as addEventView applies.
     */
    private Bitmap loadImageBitmap(String filename) {
        Bitmap bitmap = null;
        if (filename != null && !filename.equals("na") && !filename.isEmpty()) {
            File mDir = new File(getExternalFilesDir(null) + File.separator + filename);
            try {
                Uri imageUri = FileProvider.getUriForFile(this, "com.garsano.khmer.calendar", mDir);
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }


    private BitmapDrawable toBitmapDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Turns a period into text. It picks the largest non-zero unit and writes it with the smaller
     * units after it. The suffix is "until", or "since" when any field is negative; in that case
     * every field is made positive first. Example: years 0, months 2, weeks 0, days 3 gives "2" +
     * months + " 3" + until, and weeks 1 with days 0 gives "1" + weeks + " 0" + suffix.
     */
    private String formatRemaining(Period diff, Context context, String hour) {
        int days = diff.getDays();
        int months = diff.getMonths();
        int weeks = diff.getWeeks();
        int years = diff.getYears();
        String suffix = context.getString(R.string.until);
        // A mixed-sign period still switches the whole text to "since", because each field is then
        // taken as its absolute value.
        if (days < 0 || weeks < 0 || months < 0 || years < 0) {
            suffix = context.getString(R.string.since);
            days = Math.abs(days);
            weeks = Math.abs(weeks);
            months = Math.abs(months);
            years = Math.abs(years);
        }
        String diffText;
        if (years != 0)
            diffText = years + context.getString(R.string.year) + " " + months + context.getString(R.string.months) +
                    " " + weeks + context.getString(R.string.weeks) + " " + days + suffix;
        else if (months != 0)
            diffText = weeks == 0 ? months + context.getString(R.string.months) + " " + days + suffix :
                    months + context.getString(R.string.months) + " " + weeks + context.getString(R.string.weeks) +
                            " " + days + suffix;
        else if (weeks != 0)
            diffText = weeks + context.getString(R.string.weeks) + " " + days + suffix;
        else if (days != 0)
            diffText = days + suffix;
        else {
            diffText = context.getString(R.string.today);
            // same day: show the hours left until (or since) the given hour
            // no time, or the "na" placeholder, has no hour to count
            if (hour != null && !hour.equals("") && !hour.equals("na")) {
                Calendar cal = Calendar.getInstance();
                int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                // A non-numeric hour makes parseInt throw NumberFormatException to the caller.
                // Example: hour "17" at 14:xx gives 3 hours until. An hour equal to the current
                // one gives 0 and takes the "since" branch.
                int hours = Integer.parseInt(hour) - currentHour;
                if (hours > 0) {
                    diffText = diffText + hours + " " + context.getString(R.string.hoursun);
                } else {
                    diffText = diffText + Math.abs(hours) + " " + context.getString(R.string.hourssin);
                }
            }
        }
        return diffText;
    }

    /**
     * Reads clock_color, defaulting to white, writes it as hex and parses it back as a colour.
     * Example: white is 0xFFFFFFFF, which gives "ffffffff" and parses back to the same opaque
     * white.
     */
    @SuppressLint("ResourceType")
    private int readClockColor(SharedPreferences preferences) {
        return Color.parseColor("#" + Integer.toHexString(preferences.getInt("clock_color", Color.WHITE)));

    }

    /**
     * Flips the sheet between hidden and collapsed; any state other than hidden becomes hidden.
     * BottomSheetBehavior.from throws if the view has no bottom sheet behavior attached.
     */
    private void toggleBottomSheet() {
        View bottomSheetView = findViewById(R.id.bottom_sheet_parent);
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from((NestedScrollView) bottomSheetView);
        sheetBehavior.setState(sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN ?
                BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Asks the lunar calendar for days with the arguments 31, 12 and each year from 2020 to 2023,
     * and merges the results into the first list. Each day gets a one-day decorator chosen by its
     * marker type, and all decorators are added to the calendar together at the end. When the
     * database was empty at startup, matching days are also saved as events.
     */
    private void addHolidays(KhmerCalendar khmerCalendar) {
        List<KhmerDay> event2020List = khmerCalendar.buildCalendarDays(31, 12, 2020);
        List<KhmerDay> event2021List = khmerCalendar.buildCalendarDays(31, 12, 2021);
        List<KhmerDay> event2022List = khmerCalendar.buildCalendarDays(31, 12, 2022);
        List<KhmerDay> event2023List = khmerCalendar.buildCalendarDays(31, 12, 2023);
        event2020List.addAll(event2021List);
        event2020List.addAll(event2022List);
        event2020List.addAll(event2023List);
        // A raw list collects both decorator classes so they can be passed in a single
        // addDecorators call.
        List decorators = new ArrayList<>();
        List<CalendarDay> dayList;
        for (KhmerDay event: event2020List) {
            Calendar cl = event.getCalendar();
            // Calendar months are zero-based, while CalendarDay here takes one-based months, so
            // March (2) becomes 3.
            CalendarDay date = CalendarDay.from(cl.get(Calendar.YEAR),
                    cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH));
            // A new one-day list is made for every day, so no two decorators share a list.
            dayList = new ArrayList<>();
            dayList.add(date);
            // Marker types 0, 2, 3, 5 and 7 get HighlightDecorator, and 4, 6, 8 and any other
            // value get EventDayDecorator. Several types also append a string resource after an
            // underscore.
            if (event.getMarkerType() == 0) {
                decorators.add(new HighlightDecorator(dayList, this, event.getLunarLabel() + "_"));
            } else if (event.getMarkerType() == 2) {
                decorators.add(new HighlightDecorator(dayList, this, event.getLunarLabel() + "_" + getString(R.string.kathen)));
            } else if (event.getMarkerType() == 3) {
                decorators.add(new HighlightDecorator(dayList, this, event.getLunarLabel() + "_" + getString(R.string.cholevosa)));
            } else if (event.getMarkerType() == 4) {
                decorators.add(new EventDayDecorator(dayList, this, event.getLunarLabel()));
            } else if (event.getMarkerType() == 5) {
                decorators.add(new HighlightDecorator(dayList, this, event.getLunarLabel()));
            } else if (event.getMarkerType() == 6) {
                decorators.add(new EventDayDecorator(dayList, this, event.getLunarLabel() + "_" + getString(R.string.chenhvosa)));
            } else if (event.getMarkerType() == 7) {
                decorators.add(new HighlightDecorator(dayList, this, event.getLunarLabel() + "_  " + getString(R.string.ko)));
            } else if (event.getMarkerType() == 8) {
                decorators.add(new EventDayDecorator(dayList, this, event.getLunarLabel() + "_" + getString(R.string.meakbochea)));
            } else {
                decorators.add(new EventDayDecorator(dayList, this, event.getLunarLabel()));
            }
            // Saving happens only when the database held no tasks in onCreate, so these entries
            // are written once into an empty store.
            if (!hasStoredEvents) {
                // Saves this day reminded, plus the next two days as unreminded notes, all in list
                // 4. The event's calendar is moved forward one day before each extra note is
                // built.
                if (event.getLunarLabel().endsWith("\u1794\u17b7\u178e\u17d2\u178c\u17e1\u17e4")) {
                    event.setTitle(getString(R.string.phum));
                    event.setReminded(1);
                    event.setListId(4);
                    saveEvent(event);
                    Calendar calendar = event.getCalendar();
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    KhmerDay eventNote = new KhmerDay(calendar, getString(R.string.phum));
                    eventNote.setMonth(String.valueOf(eventNote.getCalendar().get(Calendar.MONTH)));
                    eventNote.setYear(String.valueOf(eventNote.getCalendar().get(Calendar.YEAR)));
                    eventNote.setListId(4);
                    saveEvent(eventNote);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    // month and year are read from the first added note
                    KhmerDay lastNote = new KhmerDay(calendar, getString(R.string.phum));
                    lastNote.setMonth(String.valueOf(eventNote.getCalendar().get(Calendar.MONTH)));
                    lastNote.setYear(String.valueOf(eventNote.getCalendar().get(Calendar.YEAR)));
                    lastNote.setListId(4);
                    saveEvent(lastNote);
                } else if (event.getLunarLabel().endsWith("\u1796\u17d2\u179a\u17c7\u1781\u17c2")) {
                    event.setTitle(getString(R.string.waterfes));
                    event.setListId(4);
                    saveEvent(event);
                    Calendar calendar = event.getCalendar();
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    KhmerDay eventNote = new KhmerDay(calendar, getString(R.string.waterfes));
                    eventNote.setMonth(String.valueOf(eventNote.getCalendar().get(Calendar.MONTH)));
                    eventNote.setYear(String.valueOf(eventNote.getCalendar().get(Calendar.YEAR)));
                    eventNote.setReminded(1);
                    eventNote.setListId(4);
                    saveEvent(eventNote);

                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                    // month and year are read from the first added note
                    KhmerDay lastNote = new KhmerDay(calendar, getString(R.string.waterfes));
                    lastNote.setMonth(String.valueOf(eventNote.getCalendar().get(Calendar.MONTH)));
                    lastNote.setYear(String.valueOf(eventNote.getCalendar().get(Calendar.YEAR)));
                    lastNote.setListId(4);
                    saveEvent(lastNote);
                } else if (event.getTitle().endsWith("\u1786\u17d2\u1793\u17b6\u17c6\u1785\u17b7\u1793")) {
                    event.setTitle(getString(R.string.chinesespringfes));
                    event.setReminded(1);
                    event.setListId(8);
                    saveEvent(event);
                    Calendar calendar = event.getCalendar();
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    KhmerDay eventNote = new KhmerDay(calendar, getString(R.string.chinesesennewyear));
                    eventNote.setMonth(String.valueOf(eventNote.getCalendar().get(Calendar.MONTH)));
                    eventNote.setYear(String.valueOf(eventNote.getCalendar().get(Calendar.YEAR)));
                    eventNote.setListId(8);
                    saveEvent(eventNote);
                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                    // month and year of the following notes are read from the first added note
                    KhmerDay secondNote = new KhmerDay(calendar, getString(R.string.chinesespringfes));
                    secondNote.setMonth(String.valueOf(eventNote.getCalendar().get(Calendar.MONTH)));
                    secondNote.setYear(String.valueOf(eventNote.getCalendar().get(Calendar.YEAR)));
                    secondNote.setListId(8);
                    saveEvent(secondNote);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    KhmerDay lastNote = new KhmerDay(calendar, getString(R.string.chinesespringfes));
                    lastNote.setMonth(String.valueOf(eventNote.getCalendar().get(Calendar.MONTH)));
                    lastNote.setYear(String.valueOf(eventNote.getCalendar().get(Calendar.YEAR)));
                    lastNote.setListId(8);
                    saveEvent(lastNote);
                } else if (!event.getTitle().endsWith(getString(R.string.vesakbochea))
                        && !event.getTitle().endsWith(getString(R.string.royalplough))) {
                    // Month is compared with Calendar constants, so the zero-based month from cl
                    // matches directly.
                    if (cl.get(Calendar.MONTH) == Calendar.JANUARY && cl.get(Calendar.DAY_OF_MONTH) == 1) {
                        event.setTitle(getString(R.string.newyear));
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.MARCH && cl.get(Calendar.DAY_OF_MONTH) == 8) {
                        event.setTitle(getString(R.string.wemonerightday));
                        event.setListId(4);
                    } else if (cl.get(Calendar.MONTH) == Calendar.MAY && cl.get(Calendar.DAY_OF_MONTH) == 1) {
                        event.setTitle(getString(R.string.workday));
                        event.setReminded(1);
                        event.setListId(4);
                    } else if (cl.get(Calendar.MONTH) == Calendar.MAY && cl.get(Calendar.DAY_OF_MONTH) == 14) {
                        event.setTitle(getString(R.string.kingbirthday));
                        event.setReminded(1);
                        event.setListId(4);
                    } else if (cl.get(Calendar.MONTH) == Calendar.MAY && cl.get(Calendar.DAY_OF_MONTH) == 20) {
                        event.setTitle(getString(R.string.rememberday));
                        event.setReminded(1);
                        event.setListId(8);
                    } else if (cl.get(Calendar.MONTH) == Calendar.JANUARY && cl.get(Calendar.DAY_OF_MONTH) == 7) {
                        event.setTitle(getString(R.string.wingenocide));
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.APRIL && cl.get(Calendar.DAY_OF_MONTH) == 13) {
                        // For 13 April, only the entry whose year string is "2020" is saved; other
                        // years skip to the next day.
                        if (!event.getYear().equals("2020")) {
                            continue;
                        }
                        if (event.getYear().equals("2019")) {
                            event.setTitle(getString(R.string.khnewyear19));
                        } else if (event.getYear().equals("2020")) {
                            event.setTitle(getString(R.string.khnewyear20));
                        } else if (event.getYear().equals("2021")) {
                            event.setTitle(getString(R.string.khnewyear21));
                        } else {
                            event.setTitle(getString(R.string.khnewyear));
                        }

                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.APRIL && cl.get(Calendar.DAY_OF_MONTH) == 14) {
                        if (event.getYear().equals("2020")) {
                            event.setTitle(getString(R.string.khnewyear) + " " + getString(R.string.vara));
                        } else if (event.getYear().equals("2019")) {
                            event.setTitle(getString(R.string.khnewyear19));
                        } else if (event.getYear().equals("2021")) {
                            event.setTitle(getString(R.string.khnewyear21));
                        } else {
                            event.setTitle(getString(R.string.khnewyear));
                        }
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.APRIL && cl.get(Calendar.DAY_OF_MONTH) == 15) {
                        event.setTitle(getString(R.string.khnewyear) + " " + getString(R.string.vara));
                        event.setListId(4);
                    } else if (cl.get(Calendar.MONTH) == Calendar.APRIL && cl.get(Calendar.DAY_OF_MONTH) == 16) {
                        event.setTitle(getString(R.string.khnewyear) + " " + getString(R.string.loengsak));
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.JUNE && cl.get(Calendar.DAY_OF_MONTH) == 1) {
                        event.setTitle(getString(R.string.childrightday));
                        event.setListId(8);
                    } else if (cl.get(Calendar.MONTH) == Calendar.JUNE && cl.get(Calendar.DAY_OF_MONTH) == 18) {
                        event.setTitle(getString(R.string.queenbirthday));
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.JUNE && cl.get(Calendar.DAY_OF_MONTH) == 5) {
                        event.setTitle(getString(R.string.worldenvday));
                        event.setListId(8);
                    } else if (cl.get(Calendar.MONTH) == Calendar.SEPTEMBER && cl.get(Calendar.DAY_OF_MONTH) == 24) {
                        event.setTitle(getString(R.string.thamanunh));
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.SEPTEMBER && cl.get(Calendar.DAY_OF_MONTH) == 21) {
                        event.setTitle(getString(R.string.worldpeaceday));
                        event.setListId(8);
                    } else if (cl.get(Calendar.MONTH) == Calendar.OCTOBER && cl.get(Calendar.DAY_OF_MONTH) == 15) {
                        event.setTitle(getString(R.string.kingsehanukremind));
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.OCTOBER && cl.get(Calendar.DAY_OF_MONTH) == 23) {
                        event.setTitle(getString(R.string.parispeaseagr));
                        event.setListId(8);
                    } else if (cl.get(Calendar.MONTH) == Calendar.OCTOBER && cl.get(Calendar.DAY_OF_MONTH) == 5) {
                        event.setTitle(getString(R.string.teacherday));
                        event.setListId(8);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.OCTOBER && cl.get(Calendar.DAY_OF_MONTH) == 29) {
                        event.setTitle(getString(R.string.kingcoro));
                        event.setListId(4);
                    } else if (cl.get(Calendar.MONTH) == Calendar.NOVEMBER && cl.get(Calendar.DAY_OF_MONTH) == 9) {
                        event.setTitle(getString(R.string.independenceday));
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.DECEMBER && cl.get(Calendar.DAY_OF_MONTH) == 10) {
                        event.setTitle(getString(R.string.humanrightday));
                        event.setListId(4);
                        event.setReminded(1);
                    } else if (cl.get(Calendar.MONTH) == Calendar.DECEMBER && cl.get(Calendar.DAY_OF_MONTH) == 10) {
                        event.setTitle(getString(R.string.humanrightday));
                        event.setListId(8);
                    } else if (cl.get(Calendar.MONTH) == Calendar.DECEMBER && cl.get(Calendar.DAY_OF_MONTH) == 25) {
                        event.setTitle(getString(R.string.christmas));
                        event.setListId(8);
                    } else if (cl.get(Calendar.MONTH) == Calendar.DECEMBER && cl.get(Calendar.DAY_OF_MONTH) == 1) {
                        event.setTitle(getString(R.string.aidscombatday));
                        event.setListId(8);
                    } else if (cl.get(Calendar.MONTH) == Calendar.FEBRUARY && cl.get(Calendar.DAY_OF_MONTH) == 14) {
                        event.setTitle(getString(R.string.valentine));
                        event.setListId(8);
                    } else {
                        continue;
                    }
                    // Reached only for a matched fixed date, after its title, list and reminder
                    // flag are set.
                    saveEvent(event);
                } else {
                    // The vesak and royal plough days are saved as reminded public holidays in
                    // list 4.
                    event.setReminded(1);
                    event.setListId(4);
                    saveEvent(event);
                }
            }
        }
        // Decorators are added in a single call after the loop, so the widget gets all four years
        // at once.
        calendarView.addDecorators(decorators);
    }

    /**
     * Marks the day as selected and adds an orange decorator on it. This method removes no
     * decorators, so each call adds one more.
     */
    private void selectCalendarDate(CalendarDay dateSelected) {
        calendarView.setDateSelected(dateSelected, true);
        List<CalendarDay> dayList = new ArrayList<>();
        dayList.add(dateSelected);
        calendarView.addDecorator(new OrangeHighlightDecorator(dayList, this));
    }

    /**
     * Passes the day as the "event" extra under the action "viewlistaction". Both the row click
     * and the day tap use this path.
     */
    private void openEventList(KhmerDay event) {
        Intent intent = new Intent(this, EventListActivity.class);
        intent.setAction("viewlistaction");
        intent.putExtra("event", event);
        this.startActivity(intent);
    }

    /**
     * Expects a zero-based month string, as onCreate and onMonthChanged both pass. It clears the
     * rows, then for each stored event builds a row and a red or orange day decorator, adds the
     * decorators, and starts the header date task for the shown date. Any exception is printed,
     * and rows added before it stay on screen.
     */
    private void loadEventsForMonth(String month, String year) {
        try {
            List<KhmerDay> events = eventDb.getTasksByMonth(month, year);
            List<CalendarDay> dayList = new ArrayList<>();
            String mDay, mContent;
            eventContainer.removeAllViews();
            List decorators = new ArrayList<>();
            if (events.size() > 0) {
                int mColor;
                for (int i = 0; i < events.size(); i++) {
                    KhmerDay event = events.get(i);
                    Period periodDiff;
                    // A count option of "0" counts every calendar day. Any other value measures the
                    // period with weekends left out.
                    if (event.getCountOption().equals("0"))
                        periodDiff = DateUtils.periodBetween(Calendar.getInstance(),
                                event.getCalendar());
                    else
                        periodDiff = DateUtils.periodExcludingWeekends(Calendar.getInstance(),
                                event.getCalendar());
                    String hour = event.getHour();
                    String imageName = event.getImageName();
                    // List id 4 marks red (public holiday) rows. Every other list is shown in
                    // orange.
                    mColor = event.getListId() == 4 ? Color.parseColor("#C70000") : Color.parseColor("#FF9800");
                    // Short weekday name in the default locale, a newline, then the day of month,
                    // for example "Mon\n5".
                    mDay = event.getCalendar().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + "\n" + event.getCalendar().get(Calendar.DAY_OF_MONTH);
                    // The title goes on the first line and the until/since text on the second.
                    mContent = event.getTitle() + "\n" + formatRemaining(periodDiff, this, hour);

                    addEventView(event, mDay, mContent, imageName, mColor);
                    Calendar cl = event.getCalendar();
                    dayList.add(CalendarDay.from(cl.get(Calendar.YEAR),
                            cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH)));
                    // List 4 uses the red decorator, matching the red row colour above; every
                    // other list uses orange.
                    decorators.add(event.getListId() == 4 ? new RedHighlightDecorator(dayList, this) : new OrangeHighlightDecorator(dayList, this));
                    dayList.clear();
                }
            }

            calendarView.addDecorators(decorators);
            // Runs after the rows are built; the header text is set later, when the task posts its
            // result.
            new KhDateLoader(this).execute(calendarView.getCurrentDate());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Computes the header date text off the main thread. It moves a lunar calendar to the
     * CalendarDay's day, month and year and reads its month range title. The activity is held
     * weakly so a pending task does not keep it alive. The result is applied only while the
     * activity still exists and is not finishing.
     */
    static class KhDateLoader extends AsyncTask<CalendarDay, String, String> {
        private final WeakReference<MainActivity> activityRef;
        /**
         * Set in doInBackground and read in onPostExecute; it holds the same value as the returned
         * string.
         */
        private String khDate = "";

        KhDateLoader(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(CalendarDay... dates) {
            KhmerCalendar khmerCalendar = new KhmerCalendar(activityRef.get());
            CalendarDay date = dates[0];
            khmerCalendar.seekToDate(date.getDay(), date.getMonth(), date.getYear());
            khDate = khmerCalendar.getMonthRangeTitle();
            return khDate;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                MainActivity activity = activityRef.get();
                // The activity may be gone or closing by the time the background work ends, so its
                // view is left untouched then.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.setKhDateText(khDate);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Reads bg_color, defaulting to the black colour resource, round-trips it through hex like
     * readClockColor, and paints both the toolbar and the event list with it.
     */
    @SuppressLint("ResourceType")
    private void applyBackground(SharedPreferences preferences) {
        int bgColor = Color.parseColor("#" +
                Integer.toHexString(preferences.getInt("bg_color", getResources().getColor(R.color.black))));
        toolbar.setBackgroundColor(bgColor);
        eventContainer.setBackgroundColor(bgColor);
    }


    private void setKhDateText(String txt) {
        khDateView.setText(txt);
    }

    /**
     * When the layout has a toolbar, it becomes the action bar with its title hidden. A missing
     * action bar gives a NullPointerException, which is caught and printed.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            try {
                ActionBar bar = getSupportActionBar();
                bar.setDisplayShowTitleEnabled(false);
            } catch (NullPointerException exp) {
                exp.printStackTrace();
            }
        }
    }

    private void openPreferences() {
        Intent preferenceIntent = new Intent(this, MyPreferenceActivity.class);
        startActivity(preferenceIntent);
    }

    /**
     * Every seeded holiday and note from addHolidays is written through this single insert.
     */
    private void saveEvent(KhmerDay event) {
        eventDb.insertTask(event);
    }

    /**
     * Handles only request 44 with RESULT_OK. The event from the "result" extra gets a until/since
     * mark, and a reminder when its reminded flag is 1. It is then appended as a row, and its day
     * is selected with an orange decorator. The work is posted to the handler, so it runs after
     * this callback returns.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 44) {
            if (resultCode == RESULT_OK) {
                handler.post(() -> {
                    KhmerDay event = data.getParcelableExtra("result");
                    String hour = event.getHour();
                    // "na" is the placeholder for no hour, so it is turned into an empty string.
                    if (hour.equals("na"))
                        hour = "";
                    Period periodDiff;
                    if (event.getCountOption().equals("0"))
                        periodDiff = DateUtils.periodBetween(Calendar.getInstance(),
                                event.getCalendar());
                    else
                        periodDiff = DateUtils.periodExcludingWeekends(Calendar.getInstance(),
                                event.getCalendar());
                    // The same mark text becomes both the row's second line and the reminder's
                    // message.
                    String mark = formatRemaining(periodDiff, this, hour);
                    // Only events with a reminder set (1) get an alarm scheduled.
                    if (event.getReminded() == 1) {
                        String title = event.getTitle();
                        ReminderHelper.scheduleReminder(this, AlarmReceiver.class, event.getCalendar().getTime(), title, mark, false);
                    }
                    String imageName = event.getImageName();
                    // One-based month for CalendarDay, as in addHolidays.
                    CalendarDay date = CalendarDay.from(event.getCalendar().get(Calendar.YEAR),
                            event.getCalendar().get(Calendar.MONTH) + 1, event.getCalendar().get(Calendar.DAY_OF_MONTH));
                    // Red for list 4 and orange otherwise, the same rule loadEventsForMonth uses.
                    int mColor = event.getListId() == 4 ? Color.parseColor("#C70000") : Color.parseColor("#FF9800");
                    String mDay = event.getCalendar().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + "\n" + event.getCalendar().get(Calendar.DAY_OF_MONTH);
                    String mContent = event.getTitle() + "\n" + mark;

                    // The row is appended after the current rows, whichever month is shown.
                    addEventView(event, mDay, mContent, imageName, mColor);
                    selectCalendarDate(date);
                });
            }
        }
    }

    /**
     * Finds the views, creates the handler and opens the database. Tasks are counted before any
     * holidays are saved, so the seeding choice is fixed here. It then sets up the toolbar and
     * toggles the sheet. Holiday decoration and the first month load are posted so they run after
     * creation. It also registers the day and month listeners, and handles a launch with action
     * "NOTAC".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        calendarView = findViewById(R.id.calendarView);
        eventContainer = findViewById(R.id.bottom_sheet);
        handler = new Handler();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixel width of the current display metrics, refreshed on every creation.
        screenWidth = metrics.widthPixels;
        FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(view -> openAddEvent());
        eventDb = new TaskDatabase(this);
        if (eventDb.countTasks() != 0) {
            hasStoredEvents = true;
        }
        KhmerCalendar khmerCalendar = new KhmerCalendar(this);
        setupToolbar();
        // Called once, so a sheet that starts hidden becomes collapsed and any other starting
        // state becomes hidden.
        toggleBottomSheet();

        // addHolidays runs first, so entries it saves for the current month are in the database
        // when loadEventsForMonth queries it.
        handler.post(() -> {
            addHolidays(khmerCalendar);
            Calendar cl = Calendar.getInstance();
            loadEventsForMonth(String.valueOf(cl.get(Calendar.MONTH)), String.valueOf(cl.get(Calendar.YEAR)));
        });

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                Calendar cl = Calendar.getInstance();
                // CalendarDay months are one-based and Calendar's are zero-based, hence the minus
                // one; the time of day stays at the current time.
                cl.set(date.getYear(), date.getMonth() - 1, date.getDay());
                KhmerDay event = new KhmerDay(cl, "");
                openEventList(event);
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Posted through the handler; the month is made zero-based to match the string
                // onCreate passes.
                handler.post(() -> {
                    String month = String.valueOf(date.getMonth() - 1),
                            year = String.valueOf(date.getYear());

                    loadEventsForMonth(month, year);
                });
            }
        });

        khDateView = findViewById(R.id.khdate);
        Intent intent = getIntent();

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("NOTAC")) {
                    // The date extra is in milliseconds; when it is missing, the -1 default gives
                    // one millisecond before the epoch.
                    Date date = new Date(intent.getLongExtra("date", -1));
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(date);
                    KhmerDay event = new KhmerDay(cl, "");
                    openEventList(event);
                }
            }
        }
    }

    /**
     * Inflates the menu that holds the event list and preferences items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main1_menu, menu);
        return true;
    }

    /**
     * The event list item starts the list screen with no extras and catches a missing activity.
     * The preferences item opens the settings screen. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.event_item) {
            Intent eventListIntent = new Intent(this, EventListActivity.class);
            try {
                startActivity(eventListIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        if (item.getItemId() == R.id.preferences) {
            openPreferences();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Colours are read again on every resume, so values changed while the activity was away take
     * effect.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        applyBackground(preferences);
        khDateView.setTextColor(readClockColor(preferences));
    }

    /**
     * Selects today's date each time the activity resumes, using a one-based month for
     * CalendarDay.
     */
    @Override
    public void onResume() {
        super.onResume();
        Calendar cl = Calendar.getInstance();
        CalendarDay date = CalendarDay.from(cl.get(Calendar.YEAR),
                cl.get(Calendar.MONTH) + 1, cl.get(Calendar.DAY_OF_MONTH));
        calendarView.setSelectedDate(date);
    }
}

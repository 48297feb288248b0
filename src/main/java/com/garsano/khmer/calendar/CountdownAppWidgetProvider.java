/*
 * Draws a home-screen countdown widget for each placed widget whose id has a stored preference
 * entry. A broadcast with the database-changed action or the standard update action makes
 * onReceive collect every widget id of this provider and pass them to onUpdate. onUpdate sets the
 * shared context, database and handler fields before looping, so it must run before any widget is
 * drawn. updateWidget attaches the click intent at once but fills the views one second later on
 * the handler. It reads the event tied to the widget, its per-widget settings, a day count, a
 * period text and an optional background image, then pushes the views to the widget manager.
 */
package com.garsano.khmer.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import org.joda.time.Period;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class CountdownAppWidgetProvider extends AppWidgetProvider {


    /**
     * Set in onUpdate and read later by the delayed runnables and the helpers they call; the last
     * onUpdate call wins for every pending runnable.
     */
    private Handler handler;
    private Context context;
    private TaskDatabase database;


    /**
     * Loads the image file named by the widget's stored image name, or returns null when the name is
     * null, empty or "na", or when decoding fails.
     */
    private Bitmap getBitmap(int appWidgetId) {
        WidgetConfig widgetSettings = new WidgetConfig(context, appWidgetId);
        String imageName = widgetSettings.getImageName();
        Uri imageUri;
        Bitmap selectedImage = null;

        if (imageName != null && !imageName.equals("na") && !imageName.isEmpty()) {


            File myFile;

            // The external files directory is tried first; if the file is missing there, the
            // internal files directory is used whether or not the file exists in it.
            String fullPath = context.getExternalFilesDir(null)
                    + File.separator
                    + imageName;

            File file = new File(fullPath);
            if (file.exists()) {
                myFile = file;
            } else {
                // fall back to the internal files directory
                String fullPath2 = context.getFilesDir()
                        + File.separator
                        + imageName;
                myFile = new File(fullPath2);
            }

            // The authority string has to match the FileProvider declared for the app, and the
            // file has to lie under one of that provider's configured paths, or getUriForFile
            // throws.
            imageUri = FileProvider.getUriForFile(context, "com.garsano.khmer.calendar", myFile);

            if (imageUri != null) {
                try {

                    // Decodes the image at full size through the content resolver; only
                    // IOException is caught here.
                    selectedImage = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return selectedImage;
    }

    /**
     * Joins the period's fields with their labels. For example, 1 year, 2 months, 0 weeks and 3
     * days gives "1" + year label + " 2" + months label + " 0" + weeks label + " 3" + suffix, with
     * no space before each label.
     */
    private String createCountdownString(Period interval, Context context, String hour) {
        String labelText;
        int days = interval.getDays();
        int months = interval.getMonths();
        int weeks = interval.getWeeks();
        int years = interval.getYears();

        String suffix = context.getString(R.string.until);
        // If any single field is negative, every field is made positive and the suffix switches to
        // the "since" text. For example, -2 months and -1 day read as 2 months and 1 day since.
        if (days < 0 || weeks < 0 || months < 0 || years < 0) {
            days = Math.abs(days);
            weeks = Math.abs(weeks);
            months = Math.abs(months);
            years = Math.abs(years);
            suffix = context.getString(R.string.since);
        }

        // When years, months and weeks are zero, the text is empty unless an hour is given and
        // days are also zero. Then it shows the hour difference from now, for example hour "18"
        // at 15:00 gives 3 hours until.
        if (years == 0) {
            if (months == 0) {
                if (weeks == 0) {
                    labelText = "";
                    if (!hour.equals("")) {
                        Calendar calendar = Calendar.getInstance();
                        // The hour must be numeric here, or parseInt throws and the widget update
                        // stops.
                        int hours = Integer.parseInt(hour) - calendar.get(Calendar.HOUR_OF_DAY);
                        // Hour text is produced only when days are also zero. Nonzero days with
                        // zero weeks, months and years fall through to the empty label.
                        if (days == 0) {
                            if (hours > 0) {
                                return labelText + hours + " " + context.getString(R.string.hoursun);
                            } else {
                                // A zero or negative difference uses the hours-since label. For
                                // example, hour "9" at 15:00 gives -6, shown as 6.
                                return labelText + Math.abs(hours) + " " + context.getString(R.string.hourssin);
                            }
                        }
                    }
                    return labelText;
                } else {
                    labelText = weeks + context.getString(R.string.weeks);
                }
            } else if (weeks == 0) {
                labelText = months + context.getString(R.string.months);
            } else {
                labelText = months + context.getString(R.string.months) + " " +
                        weeks + context.getString(R.string.weeks);
            }
            // Days and the direction suffix follow the weeks or months. For example, 2 months, 1
            // week and 4 days gives "2" + months label + " 1" + weeks label + " 4" + suffix.
            labelText = labelText + " " + days + suffix;
        } else {
            labelText = years + context.getString(R.string.year) + " " +
                    months + context.getString(R.string.months) + " " +
                    weeks + context.getString(R.string.weeks) + " " + days + suffix;
        }

        return labelText;
    }


    /**
     * The month is not zero-padded but the day is. Day 5 of the third month gives "05/3/" followed
     * by the four-digit year.
     */
    private String formatDateTime(Date date) {
        Locale locale = Locale.getDefault();

        String datePattern = "dd/M/yyyy";

        SimpleDateFormat dateFormat;

        dateFormat = new SimpleDateFormat(datePattern, locale);

        return dateFormat.format(date);
    }

    /**
     * Returns the widget's stored hour text; updateWidget treats an empty value as no hour.
     */
    private String getTimeLabel(int appWidgetId) {
        WidgetConfig widgetSettings = new WidgetConfig(context, appWidgetId);
        return widgetSettings.getHour();
    }

    private void updateWidget(final Context context, final AppWidgetManager appWidgetManager,
                              int appWidgetId) {

        // Tapping the root layout opens AddNoteActivity with this widget's id. Using appWidgetId
        // as the request code keeps one PendingIntent per widget, because intents that differ only
        // in extras would otherwise match and share one.
        Intent intent = new Intent(context, AddNoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("addeventaction");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pIntent = PendingIntent.getActivity(context, appWidgetId, intent, 0);
        final RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.widgetlayout);
        remoteView.setOnClickPendingIntent(R.id.wl, pIntent);

        final Intent selfIntent = new Intent(context, CountdownAppWidgetProvider.class);
        selfIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // The view filling runs 1000 ms later on the Looper of the thread that called onUpdate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The event is found by the key "<id>_wid", so widget 42 looks up "42_wid". When
                // no event matches, nothing is pushed and the widget keeps its last views.
                KhmerDay event = database.getTaskByWidgetKey(appWidgetId + "_wid");
                if (event != null) {
                    WidgetConfig widgetSettings = new WidgetConfig(context, appWidgetId);
                    String countOption = widgetSettings.getCountOption();

                    int daysLeft;
                    // Count option "0" counts calendar days; any other value counts weekdays. The
                    // same option chooses the period used for the countdown text below.
                    if (countOption.equals("0")) {
                        daysLeft = (int) DateUtils.daysBetween(Calendar.getInstance(), event.getCalendar());
                    } else {
                        daysLeft = DateUtils.countWeekdays(Calendar.getInstance().getTime(),
                                event.getCalendar().getTime());
                    }

                    remoteView.setTextViewText(R.id.txt_note, event.getTitle());
                    int fontColor = widgetSettings.getFontColor();
                    // A stored color of 0 means unset and falls back to white, or yellow for the
                    // number. As a result, a color whose int value is 0 cannot be chosen.
                    remoteView.setInt(R.id.txt_note, "setTextColor", fontColor == 0 ? Color.WHITE : fontColor);
                    // Only the magnitude is shown; whether the event lies ahead or behind is
                    // carried by txt_label further down.
                    remoteView.setTextViewText(R.id.txt_daysleft, String.valueOf(Math.abs(daysLeft)));
                    int numberColor = widgetSettings.getNumberColor();
                    remoteView.setInt(R.id.txt_daysleft, "setTextColor", numberColor == 0 ? Color.YELLOW : numberColor);

                    String hour = getTimeLabel(appWidgetId);
                    // With hour "18" the line reads the dd/M/yyyy date, a space, then "18:00". An
                    // empty hour leaves the date followed by a trailing space.
                    remoteView.setTextViewText(R.id.txt_date, formatDateTime(event.getCalendar().getTime()) + " "
                            + (hour.isEmpty() ? "" : hour + ":00"));

                    Period interval = countOption.equals("0")
                            ? DateUtils.periodBetween(Calendar.getInstance(), event.getCalendar())
                            : DateUtils.periodExcludingWeekends(Calendar.getInstance(), event.getCalendar());
                    remoteView.setTextViewText(R.id.txt_week, createCountdownString(interval, context, hour));

                    remoteView.setInt(R.id.txt_week, "setTextColor", fontColor == 0 ? Color.WHITE : fontColor);
                    remoteView.setInt(R.id.txt_date, "setTextColor", fontColor == 0 ? Color.WHITE : fontColor);
                    remoteView.setInt(R.id.txt_label, "setTextColor", fontColor == 0 ? Color.WHITE : fontColor);

                    int backgroundColor = widgetSettings.getBackgroundColor();
                    // A background of 0 keeps the layout's own background.
                    if (backgroundColor != 0) {
                        remoteView.setInt(R.id.wl, "setBackgroundColor", backgroundColor);
                    }

                    if (daysLeft > 0) {
                        remoteView.setTextViewText(R.id.txt_label, context.getString(R.string.until));
                    } else if (daysLeft == 0) {
                        remoteView.setTextViewText(R.id.txt_label, "");
                        remoteView.setTextViewText(R.id.txt_daysleft, context.getString(R.string.today));
                        // On the event day the number is replaced by the "today" word at 40sp.
                        remoteView.setTextViewTextSize(R.id.txt_daysleft, TypedValue.COMPLEX_UNIT_SP, 40.0F);
                    } else {
                        remoteView.setTextViewText(R.id.txt_label, context.getString(R.string.since));
                    }

                    Bitmap bitmap = getBitmap(appWidgetId);
                    if (bitmap != null) {
                        remoteView.setImageViewBitmap(R.id.backimage, bitmap);
                    }

                    // Sends the complete RemoteViews for this one widget id.
                    appWidgetManager.updateAppWidget(appWidgetId, remoteView);
                } else {
                    Log.e("abc=", "null");
                }
            }
        }, 1000);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class already dispatches standard actions, including an update broadcast that
        // carries ids, to onUpdate. The block below then calls onUpdate again for every id of this
        // provider, so such a broadcast can refresh widgets twice.
        super.onReceive(context, intent);
        try {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            if (intent != null) {
                if (intent.getAction() != null && intent.getAction().equals("countdown.DATABASE_CHANGED") ||
                        intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                ) {
                    ComponentName cn = new ComponentName(context,
                            CountdownAppWidgetProvider.class);
                    // Ids of every placed instance of this provider, not just those named in the
                    // intent.
                    int[] mAppWidgetIds = mgr.getAppWidgetIds(cn);
                    onUpdate(context, mgr, mAppWidgetIds);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] mAppWidgetIds) {
        this.context = context;
        this.database = new TaskDatabase(context);
        handler = new Handler();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Widgets without a string stored under "<id>key", such as "42key", are skipped and keep
        // whatever they last showed.
        for (int appWidgetId : mAppWidgetIds) {
            if (sp.getString(appWidgetId + "key", null) != null) {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }


}

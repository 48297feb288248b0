/*
 * Two tools share one screen: the span between a start and an end time, computed when the
 * calculate button is pressed, and a clock time plus a number of hours, minutes and seconds,
 * recomputed whenever one of the three amount fields changes. Both read timeFormat, which onResume
 * reloads from the preferences each time the screen returns. "1" means 24-hour input parsed with
 * HH:mm:ss and the AM/PM spinners hidden; other values mean 12-hour input with the spinner text
 * appended. Text watchers move focus on as soon as a field holds two characters, and failed parses
 * show the invalid-time toast instead of a result.
 */
package com.garsano.khmer.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import org.joda.time.DurationFieldType;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Calendar;

public class TimeCalculatorActivity extends AppCompatActivity {

    private Spinner fromAmSpinner, toAmSpinner, scalcFromAmSpinner;
    private EditText fromHourEdit, fromMinuteEdit, fromSecondEdit;
    private EditText toHourEdit, toMinuteEdit, toSecondEdit;
    private EditText scalcHhEdit, scalcMmEdit, scalcSsEdit;
    private TextView scalcResultView;
    /**
     * The difference calculation picks 24-hour parsing only for "1", while showAddedTime picks
     * 12-hour parsing only for "0". The "0" default applies until onResume has read the
     * preference.
     */
    private String timeFormat = "0";
    /**
     * Fetched once in onCreate and read again on every onResume.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_calculator);

        final Button buttonCalculate = findViewById(R.id.calculate_button);
        final Button buttonClear = findViewById(R.id.clear_button);

        // Despite the age_ ids, these three views receive the hours, minutes and seconds of the
        // time difference.
        final TextView hoursText = findViewById(R.id.age_years);
        final TextView minutesText = findViewById(R.id.age_months);
        final TextView secondsText = findViewById(R.id.age_days);

        fromAmSpinner = findViewById(R.id.from_am);
        toAmSpinner = findViewById(R.id.to_am);
        scalcFromAmSpinner = findViewById(R.id.scalc_from_am);

        // The from row, bound to the today_ ids, is the start time; the to row, bound to the
        // birth_ ids, is the end time.
        fromHourEdit = findViewById(R.id.today_day);
        fromMinuteEdit = findViewById(R.id.today_month);
        fromSecondEdit = findViewById(R.id.today_year);
        toHourEdit = findViewById(R.id.birth_day);
        toMinuteEdit = findViewById(R.id.birth_month);
        toSecondEdit = findViewById(R.id.birth_year);
        scalcResultView = findViewById(R.id.scal_result);
        // The scalc fields hold the start clock time for the addition; the scalc_num fields found
        // further down hold the amounts to add.
        scalcHhEdit = findViewById(R.id.scalc_hh);
        scalcMmEdit = findViewById(R.id.scalc_mm);
        scalcSsEdit = findViewById(R.id.scalc_ss);
        // The length check runs on every change, deletions included, so any edit that leaves
        // exactly two characters moves focus; the addition's start time chains hour to minute to
        // second.
        scalcMmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) scalcSsEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        scalcHhEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) scalcMmEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(TimeCalculatorActivity.this);

        // A two-character second jumps focus to the end row, so the whole form runs as start
        // hour, minute, second, then end hour, minute, second.
        fromSecondEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) toHourEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        fromMinuteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) fromSecondEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        fromHourEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) fromMinuteEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        toMinuteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) toSecondEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        toHourEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) toMinuteEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Clear resets only the two time rows. The results and the add-time fields keep their
        // values.
        buttonClear.setOnClickListener((View v) -> {
            // findViewById returns null for an id absent from the layout, so the reset is skipped
            // when either hour field is missing.
            if(null != toHourEdit && null != fromHourEdit) {
                toHourEdit.setText("");
                toMinuteEdit.setText("");
                toSecondEdit.setText("");
                fromHourEdit.setText("");
                fromMinuteEdit.setText("");
                fromSecondEdit.setText("");
            }
        });

        // The no-argument Handler is bound to the click's thread, the main thread, so the work
        // runs after the click returns but still where the views may be updated.
        buttonCalculate.setOnClickListener((View v) -> new Handler().post(() -> {
            String fromHour = fromHourEdit.getText().toString().trim();
            String fromMinute = fromMinuteEdit.getText().toString().trim();
            String fromSecond = fromSecondEdit.getText().toString().trim();
            String toHour = toHourEdit.getText().toString().trim();
            String toMinute = toMinuteEdit.getText().toString().trim();
            String toSecond = toSecondEdit.getText().toString().trim();

            // An empty minute or second becomes "0", so of the checks below only an empty hour
            // field can still trigger the invalid-time toast.
            toSecond = (toSecond.equals("")) ? "0" : toSecond;
            toMinute = (toMinute.equals("")) ? "0" : toMinute;
            fromMinute = (fromMinute.equals("")) ? "0" : fromMinute;
            fromSecond = (fromSecond.equals("")) ? "0" : fromSecond;

            if(fromHour.equals("") || fromMinute.equals("") || fromSecond.equals("") || toHour.isEmpty() || toMinute.isEmpty()) {
                new ToastNotifier(TimeCalculatorActivity.this, getString(R.string.invtime)).show();
            } else try {
                // The hour, minute and second fields are joined as "h:m:s" and parsed with a time
                // pattern. For example, 9, 05 and 30 become "9:05:30".
                String fromText = fromHour + ":" + fromMinute + ":" + fromSecond;
                String toText = toHour + ":" + toMinute + ":" + toSecond;
                String timePattern = "";

                // In 12-hour mode each row gets its spinner's text appended, as in "9:05:30 PM",
                // and the hh pattern accepts only hours 1 to 12, so 0 or 13 fails and reaches the
                // toast.
                if(timeFormat.equals("1")) timePattern = "HH:mm:ss";
                else {
                    fromText = fromText + " " + fromAmSpinner.getSelectedItem().toString();
                    toText = toText + " " + toAmSpinner.getSelectedItem().toString();
                    timePattern = "hh:mm:ss a";
                }

                DateTimeFormatter f = DateTimeFormat.forPattern(timePattern);
                // The pattern has no date fields, so both values get the same default date and
                // comparing them compares only the times of day.
                LocalDateTime fromTime = LocalDateTime.parse(fromText, f);
                LocalDateTime toTime = LocalDateTime.parse(toText, f);

                // Limiting the period to hours, minutes and seconds keeps days out, so a span near
                // a full day stays expressed in hours.
                PeriodType durFormat = PeriodType.forFields(new DurationFieldType[]{DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds()});
                // an end time before the start time is taken as the next day
                if(toTime.compareTo(fromTime) < 0) toTime = toTime.plusHours(24);
                // Example: 10:00:00 PM to 1:30:00 AM parse as 22:00 and 01:30; the end is earlier,
                // so it moves to 01:30 the next day, giving 3 hours, 30 minutes, 0 seconds. Equal
                // times give 0, 0, 0.
                Period dur = new Period(fromTime, toTime).normalizedStandard(durFormat);

                hoursText.setText(String.valueOf(dur.getHours()));
                minutesText.setText(String.valueOf(dur.getMinutes()));
                secondsText.setText(String.valueOf(dur.getSeconds()));
            } catch (Exception e) {
                new ToastNotifier(TimeCalculatorActivity.this, getString(R.string.invtime)).show();
            }
        }));

        // Read only by the three watchers below, which capture them.
        EditText addHhEdit = findViewById(R.id.scalc_num_hh);
        EditText addMmEdit = findViewById(R.id.scalc_num_mm);
        EditText addSsEdit = findViewById(R.id.scalc_num_ss);

        // Each amount watcher rebuilds every input on a change to its field: the start time from
        // the scalc fields, with empty minute and second taken as "0" but an empty hour left empty
        // so the parse in showAddedTime fails, and the three amounts, with empty taken as 0. Only
        // these amount fields trigger a new result; editing the start time alone leaves the last
        // result shown.
        addSsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String hh, mm, ss;
                hh = scalcHhEdit.getText().toString();
                mm = scalcMmEdit.getText().toString();
                mm = (mm.equals("")) ? "0" : mm;
                ss = scalcSsEdit.getText().toString();
                ss = (ss.equals("")) ? "0" : ss;
                int h, m, sec;
                String date;

                // An amount too long for an int is caught and just logged, as in the hour watcher.
                try {
                    // Example: amounts "2", "" and "45" give h = 2, m = 0, sec = 45.
                    h = (addHhEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addHhEdit.getText().toString());
                    m = (addMmEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addMmEdit.getText().toString());
                    sec = (addSsEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addSsEdit.getText().toString());

                    date = hh + ":" + mm + ":" + ss;
                    // The AM/PM suffix is added only for "0", the same value for which
                    // showAddedTime chooses the 12-hour pattern.
                    if(timeFormat.equals("0")) date = date + " " + scalcFromAmSpinner.getSelectedItem().toString();

                    showAddedTime(date, h, m, sec);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Same steps as the seconds watcher, run when the minutes amount changes.
        addMmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String hh, mm, ss;
                hh = scalcHhEdit.getText().toString();
                mm = scalcMmEdit.getText().toString();
                mm = (mm.equals("")) ? "0" : mm;
                ss = scalcSsEdit.getText().toString();
                ss = (ss.equals("")) ? "0" : ss;
                int h, m, sec;
                String date;

                // An amount too long for an int is caught and just logged, as in the hour watcher.
                try {
                    h = (addHhEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addHhEdit.getText().toString());
                    m = (addMmEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addMmEdit.getText().toString());
                    sec = (addSsEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addSsEdit.getText().toString());

                    date = hh + ":" + mm + ":" + ss;
                    if(timeFormat.equals("0")) date = date + " " + scalcFromAmSpinner.getSelectedItem().toString();

                    showAddedTime(date, h, m, sec);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Same inputs for the hours amount; here the start-time text is built before the amounts
        // are parsed, which gives the same result.
        addHhEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String hh, mm, ss;
                hh = scalcHhEdit.getText().toString();
                mm = scalcMmEdit.getText().toString();
                mm = (mm.equals("")) ? "0" : mm;
                ss = scalcSsEdit.getText().toString();
                ss = (ss.equals("")) ? "0" : ss;
                int h, m, sec;
                String date;

                date = hh + ":" + mm + ":" + ss;
                if(timeFormat.equals("0")) date = date + " " + scalcFromAmSpinner.getSelectedItem().toString();

                // A non-numeric amount is caught and just logged; no toast is shown for it.
                try {
                    h = (addHhEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addHhEdit.getText().toString());
                    m = (addMmEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addMmEdit.getText().toString());
                    sec = (addSsEdit.getText().toString().equals("")) ? 0 : Integer.valueOf(addSsEdit.getText().toString());

                    showAddedTime(date, h, m, sec);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


    }

    /**
     * Parses the start time with the pattern that fits timeFormat, adds the amounts and writes the
     * clock result, with no date involved. Example in 12-hour mode: "11:30:00 PM" plus 2 hours
     * gives 01:30:00; hour 1 is below 12, so the text is "1:30:0 AM", minutes and seconds printed
     * without leading zeros.
     */
    private void showAddedTime(String date, int h, int m, int s) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(timeFormat.equals("0") ? "hh:mm:ss a" : "HH:mm:ss");
        try {
            LocalTime time = LocalTime.parse(date, dtf);
            if(null != date && !date.isEmpty()) {
                // LocalTime wraps by whole days, so adding 25 hours moves the clock by 1 hour.
                time = time.plusHours(h).plusMinutes(m).plusSeconds(s);
                int hour = time.getHourOfDay(), minute = time.getMinuteOfHour(), second = time.getSecondOfMinute();
                // The Calendar keeps today's date and is used only to read the 12-hour HOUR field
                // for the same hour, minute and second.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, second);
                if(timeFormat.equals("0")) {
                    // Calendar.HOUR runs 0 to 11, so noon and midnight read 0 and are shown as 12;
                    // 12:05:00 gives c_hour 12 and, with hour 12, the PM suffix.
                    int c_hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
                    if(hour >= 12) scalcResultView.setText(c_hour + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + " PM");
                    else scalcResultView.setText(c_hour + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + " AM");

                } else scalcResultView.setText(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
            }
        } catch (Exception ex) {
            // Every amount change that leads to a failed parse shows this, so typing amounts with
            // an empty start hour shows it on each change.
            new ToastNotifier(this, getString(R.string.invtime)).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main1_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the preferences item is handled here; other items go to the default handling.
        if (id == R.id.preferences) {
            openPreferences();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openPreferences() {
        // Coming back from MyPreferenceActivity runs onResume here, which applies a changed time
        // format.
        Intent intent = new Intent(this, MyPreferenceActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the setting on each resume lets a change made on the preferences screen take
        // effect on return; GONE also frees the spinners' space in the layout.
        timeFormat = preferences.getString("timeformat", "0");
        int v = timeFormat.equals("1") ? View.GONE : View.VISIBLE;
        fromAmSpinner.setVisibility(v);
        toAmSpinner.setVisibility(v);
        scalcFromAmSpinner.setVisibility(v);
    }
}

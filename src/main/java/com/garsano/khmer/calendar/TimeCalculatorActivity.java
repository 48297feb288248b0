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
    private EditText todayDayEdit, todayMonthEdit, todayYearEdit;
    private EditText birthDayEdit, birthMonthEdit, birthYearEdit;
    private EditText scalcHhEdit, scalcMmEdit, scalcSsEdit;
    private TextView scalcResultView;
    private String timeFormat = "0";
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_calculator);

        final Button buttonCalculate = (Button) findViewById(R.id.calculate_button);
        final Button buttonClear = (Button) findViewById(R.id.clear_button);

        final TextView yearsText = (TextView) findViewById(R.id.age_years);
        final TextView monthsText = (TextView) findViewById(R.id.age_months);
        final TextView daysText = (TextView) findViewById(R.id.age_days);

        fromAmSpinner = (Spinner) findViewById(R.id.from_am);
        toAmSpinner = (Spinner) findViewById(R.id.to_am);
        scalcFromAmSpinner = (Spinner) findViewById(R.id.scalc_from_am);

        todayDayEdit = (EditText) findViewById(R.id.today_day);
        todayMonthEdit = (EditText) findViewById(R.id.today_month);
        todayYearEdit = (EditText) findViewById(R.id.today_year);
        birthDayEdit = (EditText) findViewById(R.id.birth_day);
        birthMonthEdit = (EditText) findViewById(R.id.birth_month);
        birthYearEdit = (EditText) findViewById(R.id.birth_year);
        scalcResultView = (TextView) findViewById(R.id.scal_result);
        scalcHhEdit = (EditText) findViewById(R.id.scalc_hh);
        scalcMmEdit = (EditText) findViewById(R.id.scalc_mm);
        scalcSsEdit = (EditText) findViewById(R.id.scalc_ss);
        // Each two-character entry moves focus to the next field. The chain for this calculator is
        // hour, then minute, then second.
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

        // A two-character year jumps focus to the birth row, so the whole form runs as today day,
        // month, year, then birth day, month, year.
        todayYearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) birthDayEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        todayMonthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) todayYearEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        todayDayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) todayMonthEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        birthMonthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) birthYearEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        birthDayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 2) birthMonthEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Clear resets only the two date rows. The results and the add-time fields keep their
        // values.
        buttonClear.setOnClickListener((View v) -> {
            if(null != birthDayEdit && null != todayDayEdit) {
                birthDayEdit.setText("");
                birthMonthEdit.setText("");
                birthYearEdit.setText("");
                todayDayEdit.setText("");
                todayMonthEdit.setText("");
                todayYearEdit.setText("");
            }
        });

        // Posting to a new Handler runs the calculation on a later pass of the main message loop,
        // after the click has returned.
        buttonCalculate.setOnClickListener((View v) -> new Handler().post(() -> {
            String strToday_day = todayDayEdit.getText().toString().trim();
            String strToday_month = todayMonthEdit.getText().toString().trim();
            String strToday_year = todayYearEdit.getText().toString().trim();
            String strBirth_day = birthDayEdit.getText().toString().trim();
            String strBirth_month = birthMonthEdit.getText().toString().trim();
            String strBirth_year = birthYearEdit.getText().toString().trim();

            // An empty year or month becomes "0", so of the checks below only an empty day field
            // can still trigger the invalid-time toast.
            strBirth_year = (strBirth_year.equals("")) ? "0" : strBirth_year;
            strBirth_month = (strBirth_month.equals("")) ? "0" : strBirth_month;
            strToday_month = (strToday_month.equals("")) ? "0" : strToday_month;
            strToday_year = (strToday_year.equals("")) ? "0" : strToday_year;

            if(strToday_day.equals("") || strToday_month.equals("") || strToday_year.equals("") || strBirth_day.isEmpty() || strBirth_month.isEmpty()) {
                new ToastNotifier(TimeCalculatorActivity.this, getString(R.string.invtime)).show();
            } else try {
                // The day, month and year fields are joined as "d:m:y" and parsed with a time
                // pattern, so they are read as hour, minute and second. For example, 9, 05 and 30
                // become "9:05:30".
                String today = strToday_day + ":" + strToday_month + ":" + strToday_year;
                String born = strBirth_day + ":" + strBirth_month + ":" + strBirth_year;
                String timePattern = "";

                // A timeFormat of "1" means 24-hour input. Any other value appends each row's
                // AM/PM spinner text and parses with a 12-hour pattern.
                if(timeFormat.equals("1")) timePattern = "HH:mm:ss";
                else {
                    today = today + " " + fromAmSpinner.getSelectedItem().toString();
                    born = born + " " + toAmSpinner.getSelectedItem().toString();
                    timePattern = "hh:mm:ss a";
                }

                DateTimeFormatter f = DateTimeFormat.forPattern(timePattern);
                LocalDateTime todayTime = LocalDateTime.parse(today, f);
                LocalDateTime birthTime = LocalDateTime.parse(born, f);

                // The three units passed here decide which parts of the difference the three
                // result views below can show.
                PeriodType durFormat = PeriodType.forFields(new DurationFieldType[]{DurationFieldType.hours(), DurationFieldType.minutes(), DurationFieldType.seconds()});
                // an end time before the start time is taken as the next day
                if(birthTime.compareTo(todayTime) < 0) birthTime = birthTime.plusHours(24);
                Period dur = new Period(todayTime, birthTime).normalizedStandard(durFormat);

                // Despite their ids, these views receive the three units of the computed
                // difference, not an age in years, months and days.
                yearsText.setText(String.valueOf(dur.getHours()));
                monthsText.setText(String.valueOf(dur.getMinutes()));
                daysText.setText(String.valueOf(dur.getSeconds()));
            } catch (Exception e) {
                new ToastNotifier(TimeCalculatorActivity.this, getString(R.string.invtime)).show();
            }
        }));

        EditText addHhEdit = (EditText) findViewById(R.id.scalc_num_hh);
        EditText addMmEdit = (EditText) findViewById(R.id.scalc_num_mm);
        EditText addSsEdit = (EditText) findViewById(R.id.scalc_num_ss);

        // The added-time result is recomputed on every keystroke in any of the three add fields,
        // not only when the user presses a button.
        addSsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String hh, mm, ss;
                hh = scalcHhEdit.getText().toString();
                mm = scalcMmEdit.getText().toString();
                // An empty minute or second defaults to "0". An empty hour does not, so the parse
                // fails and the invalid-time toast is shown.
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
                    // In 12-hour mode the AM/PM spinner text must be appended, because showAddedTime
                    // parses with the "a" marker.
                    if(timeFormat.equals("0")) date = date + " " + scalcFromAmSpinner.getSelectedItem().toString();

                    showAddedTime(date, h, m, sec);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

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
     * Parses date with the pattern for the current timeFormat and adds h hours, m minutes and s
     * seconds. The result is shown without zero padding. For example, 11:58:00 PM plus 0:3:5 gives
     * "12:1:5 AM".
     */
    private void showAddedTime(String date, int h, int m, int s) {
        DateTimeFormatter dtf = DateTimeFormat.forPattern(timeFormat.equals("0") ? "hh:mm:ss a" : "HH:mm:ss");
        try {
            LocalTime ldt = LocalTime.parse(date, dtf);
            if(null != date && !date.isEmpty()) {
                ldt = ldt.plusHours(h).plusMinutes(m).plusSeconds(s);
                int hour = ldt.getHourOfDay(), minute = ldt.getMinuteOfHour(), second = ldt.getSecondOfMinute();
                // The Calendar only reformats the hour, minute and second fields; its date fields
                // are never read.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, second);
                if(timeFormat.equals("0")) {
                    // Calendar.HOUR reports 12 o'clock as 0, so it is shown as 12. For example,
                    // HOUR_OF_DAY 0 becomes "12 ... AM".
                    int c_hour = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
                    if(hour >= 12) scalcResultView.setText(c_hour + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + " PM");
                    else scalcResultView.setText(c_hour + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + " AM");

                } else scalcResultView.setText(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
            }
        } catch (Exception ex) {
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

        if (id == R.id.preferences) {
            openPreferences();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openPreferences() {
        Intent intent = new Intent(this, MyPreferenceActivity.class);
        startActivity(intent);
    }

    /**
     * The format is read again on every resume, so a change made in the preferences screen takes
     * effect on return. In 24-hour mode the AM/PM spinners are hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        timeFormat = preferences.getString("timeformat", "0");
        int v = timeFormat.equals("1") ? View.GONE : View.VISIBLE;
        fromAmSpinner.setVisibility(v);
        toAmSpinner.setVisibility(v);
        scalcFromAmSpinner.setVisibility(v);
    }
}

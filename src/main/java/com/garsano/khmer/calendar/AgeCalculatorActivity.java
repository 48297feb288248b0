/*
 * Computes an age from two day/month/year rows of text fields. The today row starts filled with
 * the current date. Calculate parses both rows into Joda LocalDate values and shows the difference
 * split into years, months and days. For example, a birth date of 20/8/1990 and a today of
 * 15/6/2024 give 33 years, 9 months and 26 days.
 */
package com.garsano.khmer.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class AgeCalculatorActivity extends AppCompatActivity {

    private EditText todayDayEdit, todayMonthEdit, todayYearEdit;
    private EditText birthDayEdit, birthMonthEdit, birthYearEdit;
    private TextView yearsText, monthsText, daysText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_calculator);

        todayDayEdit = findViewById(R.id.today_day);
        todayMonthEdit = findViewById(R.id.today_month);
        todayYearEdit = findViewById(R.id.today_year);
        birthDayEdit = findViewById(R.id.birth_day);
        birthMonthEdit = findViewById(R.id.birth_month);
        birthYearEdit = findViewById(R.id.birth_year);
        yearsText = findViewById(R.id.age_years);
        monthsText = findViewById(R.id.age_months);
        daysText = findViewById(R.id.age_days);

        // The today row starts with today's date.
        LocalDate today = new LocalDate();
        // Joda months run from 1 to 12, so the fields show the month as the user writes it, with
        // no offset.
        todayDayEdit.setText(String.valueOf(today.getDayOfMonth()));
        todayMonthEdit.setText(String.valueOf(today.getMonthOfYear()));
        todayYearEdit.setText(String.valueOf(today.getYear()));

        // Clear empties the birth row and the results; the today row keeps its date.
        findViewById(R.id.clear_button).setOnClickListener((View v) -> {
            birthDayEdit.setText("");
            birthMonthEdit.setText("");
            birthYearEdit.setText("");
            yearsText.setText("");
            monthsText.setText("");
            daysText.setText("");
        });

        findViewById(R.id.calculate_button).setOnClickListener((View v) -> calculate());
    }

    /**
     * Text that is not a number, or a date that does not exist such as 31/2, shows the
     * invalid-date toast.
     */
    private void calculate() {
        try {
            LocalDate today = readDate(todayDayEdit, todayMonthEdit, todayYearEdit);
            LocalDate birth = readDate(birthDayEdit, birthMonthEdit, birthYearEdit);
            // The yearMonthDay type stops Joda from folding days into weeks. A birth date after
            // today gives negative values rather than an error.
            Period age = new Period(birth, today, PeriodType.yearMonthDay());
            yearsText.setText(String.valueOf(age.getYears()));
            monthsText.setText(String.valueOf(age.getMonths()));
            daysText.setText(String.valueOf(age.getDays()));
        } catch (IllegalArgumentException e) {
            new ToastNotifier(this, getString(R.string.invdate)).show();
        }
    }

    private static LocalDate readDate(EditText day, EditText month, EditText year) {
        // The constructor takes year, month, day, which is the reverse of the field order on
        // screen. Trimming lets input such as " 5" parse.
        return new LocalDate(Integer.parseInt(year.getText().toString().trim()),
                Integer.parseInt(month.getText().toString().trim()),
                Integer.parseInt(day.getText().toString().trim()));
    }
}

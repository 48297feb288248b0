/*
 * Robolectric tests for the time calculator and the age calculator. Both screens use the same
 * field ids, so one set of helpers types into the six fields, presses calculate and joins the
 * three results with slashes. The time tests set the "timeformat" preference before launch: "0"
 * gives 12-hour mode and "1" gives 24-hour mode. Each invalid-input test checks the message shown
 * in the toast.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    private Activity activity;

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String results() {
        // Joins the results as years/months/days, or hours/minutes/seconds for the time
        // calculator. If all three are empty, the result is "//".
        return text(R.id.age_years) + "/" + text(R.id.age_months) + "/" + text(R.id.age_days);
    }

    private void fill(String... fields) {
        // Fields are filled in screen order: day, month and year of the first row, then of the
        // second. In the time calculator the same ids hold hours, minutes and seconds.
        int[] ids = {R.id.today_day, R.id.today_month, R.id.today_year, R.id.birth_day, R.id.birth_month, R.id.birth_year};
        for (int i = 0; i < 6; i++) {
            type(ids[i], fields[i]);
        }
        activity.findViewById(R.id.calculate_button).performClick();
        // Idling lets the click's work and any toast finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Reads the message from the first child of the toast's view group, not from the toast's
        // plain text.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    private void timeCalculator(String format) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("timeformat", format).commit();
        activity = Robolectric.setupActivity(TimeCalculatorActivity.class);
    }

    private void addTime(String hour) {
        // Nothing is clicked here, so the result field is expected to update as the text changes.
        type(R.id.scalc_hh, hour);
        type(R.id.scalc_mm, "58");
        type(R.id.scalc_num_mm, "3");
        type(R.id.scalc_num_ss, "5");
    }

    @Test
    public void timesIn12HourMode() {
        timeCalculator("0");
        ((Spinner) activity.findViewById(R.id.to_am)).setSelection(1);
        fill("9", "15", "20", "5", "45", "10");
        assertEquals("8/29/50", results());
        ((Spinner) activity.findViewById(R.id.scalc_from_am)).setSelection(1);
        addTime("11");
        assertEquals("12:1:5 AM", text(R.id.scal_result));
    }

    @Test
    public void timesIn24HourModeWrapToNextDay() {
        timeCalculator("1");
        // 22:00:00 to 01:30:05 on the next day is 3 h 30 min 5 s, which shows as "3/30/5".
        fill("22", "00", "00", "01", "30", "05");
        assertEquals("3/30/5", results());
        addTime("23");
        // 23:58 plus 3 minutes 5 seconds passes midnight and gives 0:01:05, shown without zero
        // padding.
        assertEquals("0:1:5", text(R.id.scal_result));
        type(R.id.scalc_num_mm, "99999999999");
        type(R.id.scalc_num_ss, "99999999999");
        // Values too large for an int leave the previous result in place.
        assertEquals("0:1:5", text(R.id.scal_result));
    }

    @Test
    public void badTimeShowsInvalidTime() {
        timeCalculator("0");
        // Hour 13 is out of range in 12-hour mode.
        fill("13", "00", "00", "1", "00", "00");
        assertEquals(activity.getString(R.string.invtime), toast());
    }

    @Test
    public void ageFromTwoDates() {
        activity = Robolectric.setupActivity(AgeCalculatorActivity.class);
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so one is added to match the 1-based month in the field.
        assertEquals(now.get(Calendar.DATE) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR),
                text(R.id.today_day) + "/" + text(R.id.today_month) + "/" + text(R.id.today_year));
        fill("15", "6", "2024", "20", "8", "1990");
        assertEquals("33/9/26", results());
        activity.findViewById(R.id.clear_button).performClick();
        assertEquals("//", results());
        // Clear empties the birth row and keeps the today row.
        assertEquals("", text(R.id.birth_day) + text(R.id.birth_month) + text(R.id.birth_year));
    }

    @Test
    public void impossibleDateShowsInvalidDate() {
        activity = Robolectric.setupActivity(AgeCalculatorActivity.class);
        // 31 February does not exist, so the invalid-date toast appears instead of a result.
        fill("31", "2", "2024", "1", "1", "2000");
        assertEquals(activity.getString(R.string.invdate), toast());
    }
}

/*
 * Checks DateUtils. daysBetween counts calendar dates rather than 24-hour spans: 23:00 on 10 March
 * to 01:00 the next day counts as 1. The sign follows the order of the arguments. Over 14 days,
 * the weekday-only period keeps 10 days, which prints as P1W3D. Counting backwards gives negative
 * fields and counts.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    private static Calendar at(int year, int month, int day, int hour) {
        // GregorianCalendar months start at 0, so 2 is March and 0 is January.
        return new GregorianCalendar(year, month, day, hour, 0);
    }

    private static Calendar inDays(Calendar from, int days) {
        // The clone leaves the caller's calendar unchanged.
        Calendar date = (Calendar) from.clone();
        date.add(Calendar.DATE, days);
        return date;
    }

    @Test
    public void daysBetween() {
        assertEquals(1, DateUtils.daysBetween(at(2023, 2, 10, 23), at(2023, 2, 11, 1)));
        assertEquals(-15, DateUtils.daysBetween(at(2023, 2, 25, 10), at(2023, 2, 10, 10)));
        assertEquals(1, DateUtils.daysBetween(at(2023, 0, 31, 10), at(2023, 1, 1, 10)));
        // Only ten hours pass across the month end, yet the date changes, so the count is 1.
        assertEquals(1, DateUtils.daysBetween(at(2023, 0, 31, 22), at(2023, 1, 1, 8)));
        assertEquals(-1, DateUtils.daysBetween(at(2023, 1, 1, 8), at(2023, 0, 31, 10)));
    }

    @Test
    public void periodsWithAndWithoutWeekends() {
        Calendar now = Calendar.getInstance();
        assertEquals("P2W", DateUtils.periodBetween(now, inDays(now, 14)).toString());
        assertEquals("P1W3D", DateUtils.periodExcludingWeekends(now, inDays(now, 14)).toString());
        assertEquals("P-1W-3D", DateUtils.periodExcludingWeekends(now, inDays(now, -14)).toString());
    }

    @Test
    public void countWeekdaysSign() {
        Calendar now = Calendar.getInstance();
        assertEquals(10, DateUtils.countWeekdays(now.getTime(), inDays(now, 14).getTime()));
        assertEquals(-10, DateUtils.countWeekdays(inDays(now, 14).getTime(), now.getTime()));
        assertEquals(0, DateUtils.countWeekdays(now.getTime(), now.getTime()));
    }
}

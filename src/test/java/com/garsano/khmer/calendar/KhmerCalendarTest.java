/*
 * Checks KhmerCalendar against fixed dates. It verifies where two holidays fall across whole
 * years, the exact Khmer texts produced after seekToDate, and that those texts depend only on the
 * latest seek and not on earlier calls. Each check builds a fresh calendar through the helpers and
 * compares strings.
 */
package com.garsano.khmer.calendar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KhmerCalendarTest {
    /**
     * Robolectric's application context supplies the string resources that the holiday titles and
     * labels are matched against.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // Days titled Visak Bochea or labelled Pchum Ben 14, as day/month.
    private List<String> holidays(int year) {
        List<String> days = new ArrayList<>();
        // buildCalendarDays is called with 31 December of the year. The assertions expect the
        // returned days to include that year's May and October matches, in date order.
        for (KhmerDay day : new KhmerCalendar(context).buildCalendarDays(31, 12, year)) {
            // The Khmer-digit suffix is the 14 of the comment above, so only the fourteenth day of
            // Pchum Ben matches, not every day labelled with it.
            if (context.getString(R.string.vesakbochea).equals(day.getTitle())
                    || day.getLunarLabel().endsWith(context.getString(R.string.ben) + "១៤")) {
                Calendar cal = day.getCalendar();
                // Calendar.MONTH is zero-based, so adding 1 turns 4 May into "4/5" rather than
                // "4/4".
                days.add(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1));
            }
        }
        return days;
    }

    /**
     * The month argument is one-based here: at(13, 10, 2023) is the same 13/10 date that
     * holidays(2023) reports.
     */
    private KhmerCalendar at(int day, int month, int year) {
        KhmerCalendar calendar = new KhmerCalendar(context);
        calendar.seekToDate(day, month, year);
        return calendar;
    }

    @Test
    public void holidaysFallOnTheirRealDates() {
        // Each year yields exactly two matches, listed in calendar order.
        assertEquals("[4/5, 13/10]", holidays(2023).toString());
        assertEquals("[22/5, 1/10]", holidays(2024).toString());
    }

    @Test
    public void textsDoNotDependOnEarlierCalls() {
        Calendar today = Calendar.getInstance();
        // A calendar built with no seek must describe today exactly as an explicit seek to today
        // does. MONTH + 1 converts to the one-based month that seekToDate takes.
        assertEquals(at(today.get(Calendar.DATE), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)).getFullDate(),
                new KhmerCalendar(context).getFullDate());
        KhmerCalendar calendar = at(13, 10, 2023);
        // Reseeking a calendar that was already used must give the same long description as a
        // fresh calendar seeked once.
        calendar.seekToDate(15, 7, 1999);
        assertEquals(at(15, 7, 1999).getLongDescription(), calendar.getLongDescription());
    }

    @Test
    public void dateTexts() {
        KhmerCalendar pchumBen = at(13, 10, 2023);
        assertEquals("ថ្ងៃទី១៣ ខែតុលា ឆ្នាំ២០២៣", pchumBen.getFullDate());
        assertEquals("ថ្ងៃសុក្រ ១៤រោច ខែភទ្របទ ឆ្នាំថោះ បញ្ចស័ក ព.ស ២៥៦៧", pchumBen.getLongDescription());
        assertEquals("ខែភទ្របទ - អស្សុជ ឆ្នាំថោះ បញ្ចស័ក ព.ស ២៥៦៧", pchumBen.getMonthRangeTitle());
        // The era number here is one lower than for 13 October 2023, so the era year changes
        // between these two dates.
        assertEquals("ថ្ងៃពុធ ១០រោច ខែមាឃ ឆ្នាំខាល ចត្វាស័ក ព.ស ២៥៦៦", at(15, 2, 2023).getLongDescription());
        assertEquals("ខែបឋមាសាឍ - ទុតិយាសាឍ ឆ្នាំថោះ បញ្ចស័ក ព.ស ២៥៦៧", at(15, 7, 2023).getMonthRangeTitle());
        // Mid-July gives a different month pair in 2024 than in 2023, so the range title follows
        // each year's own lunar month layout.
        assertEquals("ខែអាសាឍ - ស្រាពណ៍ ឆ្នាំរោង ឆស័ក ព.ស ២៥៦៨", at(15, 7, 2024).getMonthRangeTitle());
    }
}

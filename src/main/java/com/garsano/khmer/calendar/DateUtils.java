package com.garsano.khmer.calendar;

import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers used to work out how far away an event is.
 */
class DateUtils {
    /**
     * Counts Saturdays and Sundays after the earlier date, up to and including the day the
     * stepping passes the later one; order does not matter.
     */
    private static int countWeekendDays(Date start,Date end){
        Calendar cal = Calendar.getInstance(); // create an instance of Calendar
        cal.setTime(start); // set the start date
        Calendar cal2 = Calendar.getInstance(); // create another instance for end date
        cal2.setTime(end); // set the end date on that instance
        if(cal.getTimeInMillis() == cal2.getTimeInMillis()){ // if both dates are the same
            return 0; // return 0, as there are no difference
        }
        if(cal.getTimeInMillis() > cal2.getTimeInMillis()){
            cal.setTime(end); // make sure we calculate the dates in correct order by setting start date to the earlier one
            cal2.setTime(start); // set the end date to the later one
        }

        int count = 0; // keep track of how many weekend days there are between the two dates
        // The loop body runs at least once, so dates less than a day apart still check the next
        // day.
        do {
            cal.add(Calendar.DAY_OF_MONTH, 1); // increase the days by one, to count a new day
            if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                count++; // if the day is a weekend day, we will increase the count
        } while(cal.getTimeInMillis() < cal2.getTimeInMillis()); // we will loop for each day between the two dates
        return Math.abs(count); // return the count, using Math.abs to get rid of any negative values
    }
    /**
     * The difference in calendar days, whatever the times of day, so 31 Jan to 1 Feb gives 1.
     */
    public static long daysBetween(Calendar date1, Calendar date2) {
        long days = Days.daysBetween(LocalDate.fromCalendarFields(date1), LocalDate.fromCalendarFields(date2)).getDays();

        final boolean sameMonth = date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH);
        final boolean sameYear = date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR);

        if (sameMonth && sameYear) {
            days = date2.get(Calendar.DAY_OF_MONTH) - date1.get(Calendar.DAY_OF_MONTH);
        }

        return days;
    }
    /**
     * Splits the time from today to the target into four fields that describeTimeUntil reads as
     * years, months, weeks and days.
     */
    public static Period periodBetween(Calendar today, Calendar target){
        LocalDate now = LocalDate.fromCalendarFields(today);
        LocalDate end = LocalDate.fromCalendarFields(target);
        PeriodType periodType = PeriodType.forFields(new DurationFieldType[]{DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.weeks(), DurationFieldType.days()});
        return new Period(now, end).normalizedStandard(periodType);
    }
    /**
     * The start is always the current time, not day1; the weekend days are added to the earlier
     * side so they are left out of the gap.
     */
    public static Period periodExcludingWeekends(Calendar day1, Calendar day2){
        Calendar cal = Calendar.getInstance(); Calendar cal2 = Calendar.getInstance();

        int weekendDays = countWeekendDays(day1.getTime(),day2.getTime());
        // cal keeps the current time as the start; cal2 takes the end date
        cal2.setTimeInMillis(day2.getTimeInMillis());

        if(cal.getTimeInMillis() < cal2.getTimeInMillis()){
            cal.add(Calendar.DAY_OF_MONTH,weekendDays);
        }
        else{
            cal2.add(Calendar.DAY_OF_MONTH,weekendDays);
        }

        LocalDate now = LocalDate.fromCalendarFields(cal);
        LocalDate end = LocalDate.fromCalendarFields(cal2);
        PeriodType periodType = PeriodType.forFields(new DurationFieldType[]{DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.weeks(), DurationFieldType.days()});
        return new Period(now, end).normalizedStandard(periodType);

    }
    /**
     * Counts weekdays as countWeekendDays counts weekends, but the sign is negative when start is
     * after end.
     */
    public static int countWeekdays(Date start, Date end){
        Calendar cal = Calendar.getInstance(); // create an instance of Calendar
        cal.setTime(start); // set the start date
        Calendar cal2 = Calendar.getInstance(); // create another instance for end date
        cal2.setTime(end); // set the end date on that instance
        if(cal.getTimeInMillis() == cal2.getTimeInMillis()){ return 0; }
        int multi=1; // sign of the result, negative when the start is after the end
        if(cal.getTimeInMillis() > cal2.getTimeInMillis()){
            cal.setTime(end); // make sure we calculate the dates in correct order by setting start date to the earlier one
            cal2.setTime(start); // set the end date to the later one
            multi = -multi;
        }
        int count = 0;
        do {

            cal.add(Calendar.DAY_OF_MONTH, 1);
            // increase the days by one, to count a new day
            if(cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                count++; // if the day is a weekday, we will increase the difference count
        } while(cal.getTimeInMillis() < cal2.getTimeInMillis()); // we will loop for each day between the two dates

        return count*multi;

    }
}

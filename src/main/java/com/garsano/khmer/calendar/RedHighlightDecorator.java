package com.garsano.khmer.calendar;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Colours the given days with the red colour resource.
 */
class RedHighlightDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> dates; //hashset to contain the dates for the calendar to decorate
    private final Context context; //activity context used in decorating the calendar specified by the activity
    public RedHighlightDecorator(Collection<CalendarDay> dates, Context context) { //constructor for new RedHighlightDecorator, taking as parameter a Collection of CalendarDay containing the dates to decorate with a red span
        // The dates are copied into a hash set, so later changes to the caller's collection do not
        // change what is marked and lookups stay fast.
        this.dates = new HashSet<>(dates); //store the dates set internally in this class
        this.context = context; //store the context (activity reference) in the class
    }
    @Override
    public boolean shouldDecorate(CalendarDay day) { return dates.contains(day); }
    @Override
    public void decorate(DayViewFacade view) { view.addSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red))); }
}

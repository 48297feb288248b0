/*
 * Colors the day numbers of a fixed set of calendar days orange. shouldDecorate picks the days by
 * set lookup, and decorate adds the color span.
 */
package com.garsano.khmer.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

class OrangeHighlightDecorator implements DayViewDecorator {

    /**
     * A copy of the given dates, so later changes to the caller's collection do not change which
     * days are colored.
     */
    private final HashSet<CalendarDay> dates;

    public OrangeHighlightDecorator(Collection<CalendarDay> dates, Context context) {
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.parseColor("#FF9800")));
    }



}

/*
 * Marks a fixed set of days in a MaterialCalendarView. The view calls shouldDecorate for each day,
 * and decorate runs only for days in the set. For those days it adds text-appearance, bold and
 * label spans and sets the background and selection drawables.
 */
package com.garsano.khmer.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

class HighlightDecorator implements DayViewDecorator {

    private final Drawable background;
    private final Drawable selectionDrawable;
    private final StyleSpan boldSpan;
    private final TextAppearanceSpan textSpan;
    private final HashSet<CalendarDay> selectedDays;
    private final String label;

    public HighlightDecorator(
            Collection<CalendarDay> dates, Context context, String label) {
        // Copies the dates so that later changes to the caller's collection do not change which
        // days match. Lookup relies on CalendarDay equality and hashing.
        selectedDays = new HashSet<CalendarDay>(dates);
        this.label = label;
        background = ContextCompat.getDrawable(context, R.drawable.bg);
        selectionDrawable = context.getResources().getDrawable(
                R.drawable.selection);
        // The spans and drawables are created once and shared by every decorated day.
        boldSpan = new StyleSpan(Typeface.BOLD);
        textSpan = new TextAppearanceSpan(context,
                R.style.TextAppearance_AppCompat_Body1);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return selectedDays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(textSpan);
        view.addSpan(boldSpan);
        // A new DayLabelSpan is made on each call, and every one carries the same label.
        view.addSpan(new DayLabelSpan(label));
        view.setBackgroundDrawable(background);
        view.setSelectionDrawable(selectionDrawable);
    }
}

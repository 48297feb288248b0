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

/**
 * Marks event days with a background drawable, bold body text and the event title.
 */
class EventDayDecorator implements DayViewDecorator
{
    private final String eventTitle; //event title to display on the calendar
    /**
     * These spans are built once and shared by every decorated day.
     */
    private final TextAppearanceSpan textStyle; private final StyleSpan boldStyle; private final HashSet<CalendarDay> dates;
    private final Drawable background;
    public EventDayDecorator(Collection<CalendarDay> dates, Context context, String eventTitle) //constructor for a new EventDayDecorator, taking the context, title and dates of events to highlight
    {
        this.dates = new HashSet<>(dates); //save the dates for the event within the class
        // Loaded once in the constructor and handed to every matching day.
        background = ContextCompat.getDrawable(context, R.drawable.thneisel); //load the drawable shown on event days
        this.eventTitle = eventTitle; //save the event title internally
        textStyle = new TextAppearanceSpan(context, R.style.TextAppearance_AppCompat_Body1); //text appearance applied to the date label
        boldStyle = new StyleSpan(Typeface.BOLD); //create a new StyleSpan for the text to display in the span as bold
    }
    @Override
    public void decorate(DayViewFacade view) //decorate each of the event dates in the calendar
    {
        view.setBackgroundDrawable(background); //set the drawable for the date
        view.addSpan(textStyle); //add the text style specified earlier
        view.addSpan(boldStyle); //add the bold style specified earlier
        view.addSpan(new DayLabelSpan(eventTitle)); //add the event title as a span
    }
    @Override
    public boolean shouldDecorate(CalendarDay day) { return dates.contains(day); } //determine whether or not to display an event on the date
}

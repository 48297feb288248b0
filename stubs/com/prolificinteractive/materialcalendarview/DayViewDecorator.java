// Stand-in for MaterialCalendarView 2.x, which no registry serves: decorates the days it picks.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}

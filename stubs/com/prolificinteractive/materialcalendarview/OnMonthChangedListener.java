// Stand-in for MaterialCalendarView 2.x, which no registry serves: told the first day of the
// month paged to.
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}

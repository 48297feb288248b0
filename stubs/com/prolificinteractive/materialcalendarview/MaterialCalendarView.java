// Stand-in for MaterialCalendarView 2.x, which no registry serves: a plain month grid with
// previous/next buttons; each day cell shows the spans and drawables of its decorators.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MaterialCalendarView extends LinearLayout {
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final TextView title;
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    /**
     * This stub keeps at most one selected day, whereas the library can also hold several in its
     * multiple selection mode.
     */
    private CalendarDay selected;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    /**
     * Only the plain view attributes reach super here; the library's own mcv_ layout attributes
     * have no effect in this stub.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(pageButton("<", -1));
        title = cell(header, new TextView(context));
        header.addView(pageButton(">", 1));
        addView(header);
        LinearLayout weekdays = new LinearLayout(context);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 1; i <= 7; i++) {
            cell(weekdays, new TextView(context)).setText(names[i]);
        }
        addView(weekdays);
        build();
    }

    public void addDecorators(Collection<? extends DayViewDecorator> list) {
        decorators.addAll(list);
        build();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        build();
    }

    public void setDateSelected(CalendarDay day, boolean select) {
        selected = select ? day : day.equals(selected) ? null : selected;
        build();
    }

    public void setSelectedDate(CalendarDay day) {
        setDateSelected(day, true);
    }

    public CalendarDay getCurrentDate() {
        return CalendarDay.from(month.getYear(), month.getMonthValue(), 1);
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    private Button pageButton(String text, int step) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            month = month.plusMonths(step);
            build();
            if (monthListener != null) monthListener.onMonthChanged(this, getCurrentDate());
        });
        return button;
    }

    private static TextView cell(LinearLayout row, TextView view) {
        view.setGravity(Gravity.CENTER);
        row.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    // Rebuilds the title and the day cells of the month shown.
    private void build() {
        title.setText(month.format(DateTimeFormatter.ofPattern("MMMM yyyy")));
        removeViews(2, getChildCount() - 2);
        // Weeks always start on Sunday here, whereas the library by default takes the first day of
        // the week from the default locale.
        int first = month.getDayOfWeek().getValue() % 7, end = first + month.lengthOfMonth();
        LinearLayout row = null;
        for (int i = 0; i < (end + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            TextView view = cell(row, new TextView(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    super.onMeasure(widthSpec, widthSpec);
                }
            });
            if (i < first || i >= end) continue;
            CalendarDay day = CalendarDay.from(month.getYear(), month.getMonthValue(), i - first + 1);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) decorator.decorate(facade);
            }
            SpannableString text = new SpannableString(String.valueOf(day.getDay()));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            view.setText(text);
            // A selected day without a selection drawable gets a fixed translucent grey here,
            // whereas the library draws its own selection colour instead.
            view.setBackground(!day.equals(selected) ? facade.background
                    : facade.selection != null ? facade.selection : new ColorDrawable(0x40808080));
            view.setOnClickListener(v -> {
                selected = day;
                build();
                if (dateListener != null) dateListener.onDateSelected(this, day, true);
            });
        }
    }
}

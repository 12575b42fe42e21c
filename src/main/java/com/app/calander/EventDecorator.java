/*
 * Puts a dot of the colour given at construction on every day in a fixed set shown by a
 * MaterialCalendarView. The calendar calls shouldDecorate for each day and then calls decorate for
 * the days that matched.
 */
package com.app.calander;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the given days with a coloured dot.
 */
public class EventDecorator implements DayViewDecorator {

    private HashSet<CalendarDay> days;
    private int color;

    public EventDecorator(int color, Collection<CalendarDay> days)
    {
        this.color = color;
        // A copy, so later changes to the caller's collection do not change which days get dots.
        // Lookup relies on CalendarDay equality.
        this.days = new HashSet<>(days);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Draws a dot of radius 5 below the day.
        view.addSpan(new DotSpan(5,color));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

       return days.contains(day);
    }
}

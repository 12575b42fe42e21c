/*
 * Marks a fixed set of calendar days with a dot, in the same way as EventDecorator. The colour is
 * whatever int the caller passes; the class does not fix it. shouldDecorate picks the days and
 * decorate adds the dot span.
 */
package com.app.calander;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Use different colors to decorate dates in CalendarView
 */
public class EventDecoratorRed implements DayViewDecorator {

    private HashSet<CalendarDay> days;
    private int color;

    public EventDecoratorRed(int color, Collection<CalendarDay> days)
    {
        this.color = color;
        // The days are copied, so the caller can reuse or clear its collection afterwards without
        // changing the decorated days.
        this.days = new HashSet<>(days);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5,color));
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {

       return days.contains(day);
    }
}

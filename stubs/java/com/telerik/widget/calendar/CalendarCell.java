// Stand-in for Telerik's calendar (not served by any registry): the day cell handed to the
// cell-click listener.
package com.telerik.widget.calendar;

public class CalendarCell {
    private final long date;

    CalendarCell(long date) {
        this.date = date;
    }

    /** Midnight of the cell's day, in milliseconds. */
    public long getDate() {
        return date;
    }
}

// Stand-in for Telerik's calendar (not served by any registry): holds the calendar's events, and
// redraws the calendar when they change.
package com.telerik.widget.calendar.events;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter {
    private final View calendar;
    private List<Event> events = new ArrayList<Event>();

    public EventAdapter(View calendar) {
        this.calendar = calendar;
    }

    public List<Event> getEvents() {
        return events;
    }

    /** A null list clears the events. */
    public void setEvents(List<Event> events) {
        this.events = events == null ? new ArrayList<Event>() : events;
        calendar.invalidate();
    }

    /** The stand-in calendar draws events one way only, as coloured shapes. */
    public void setRenderer(EventRenderer renderer) {
    }
}

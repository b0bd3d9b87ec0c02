// Stand-in for Telerik's calendar (not served by any registry): an event with its times and
// colour.
package com.telerik.widget.calendar.events;

public class Event {
    private final long startDate;
    private final long endDate;
    private int eventColor;

    /**
     * The title is dropped here; Telerik's Event keeps it.
     */
    public Event(String title, long startDate, long endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getEventColor() {
        return eventColor;
    }

    public void setEventColor(int eventColor) {
        this.eventColor = eventColor;
    }
}

// Stand-in for Telerik's calendar (not served by any registry): keeps the render mode; the
// stand-in calendar draws each day's events as coloured shapes.
package com.telerik.widget.calendar.events;

import android.content.Context;

public class EventRenderer {
    private EventRenderMode eventRenderMode = EventRenderMode.Shape;

    public EventRenderer(Context context) {
    }

    public void setEventRenderMode(EventRenderMode eventRenderMode) {
        this.eventRenderMode = eventRenderMode;
    }
}

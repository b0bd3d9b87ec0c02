// Stand-in for Telerik's calendar (not served by any registry): the app's choice of render mode;
// the stand-in calendar draws each day's events as coloured shapes whatever it is.
package com.telerik.widget.calendar.events;

import android.content.Context;

public class EventRenderer {
    public EventRenderer(Context context) {
    }

    public void setEventRenderMode(EventRenderMode eventRenderMode) {
    }
}

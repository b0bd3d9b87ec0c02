// Stand-in for Telerik's calendar (not served by any registry): only the values the app uses.
package com.telerik.widget.calendar;

public enum CalendarSelectionMode {
    Single
}

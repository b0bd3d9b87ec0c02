/*
 * Exercises the Calendrier week sheet. Each test seeds activities through TestData and opens the
 * screen with the user intent. It then taps a day on the RadCalendarView and reads back the
 * appointment list, the week header and the row backgrounds. The static helpers open, row, rows,
 * header and tapDay are also called from SaisieActiviteTest, SignatureTest and PlanningTest, so
 * changing what they return changes expectations there too.
 */
package velriro.chantiertechnique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.calendar.events.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendrierTest {

    @Before
    public void setUp() throws Exception {
        // Clears rows left by earlier tests, since each test asserts the exact list of rows it
        // expects.
        TestData.reset();
    }

    static ActivityController<Calendrier> open() {
        return Robolectric.buildActivity(Calendrier.class, TestData.userIntent(Calendrier.class)).setup();
    }

    static View row(Calendrier sheet, int position) {
        ListView list = sheet.findViewById(R.id.ListeAppointment);
        // Measuring and laying the list out at a fixed 480 by 800 makes it create child views for
        // the current adapter data before getChildAt reads one; only positions that fit in that
        // height get a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    static List<String> rows(Calendrier sheet) {
        ListView list = sheet.findViewById(R.id.ListeAppointment);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Activite activite = (Activite) list.getItemAtPosition(i);
            // Reduces each row to "start-end Type Ville", keeping the text after the first space
            // of DateDeb and DateFin, which in the expected rows is the HH:mm time; a missing
            // Ville prints as "null".
            texts.add(activite.DateDeb.split(" ")[1] + "-" + activite.DateFin.split(" ")[1] + " " + activite.TypeActivite
                    + " " + activite.Ville);
        }
        return texts;
    }

    static String header(Calendrier sheet) {
        return ((TextView) sheet.findViewById(R.id.LSemaine)).getText().toString();
    }

    /** Taps the calendar's cell of the given day of the shown week. */
    static void tapDay(RadCalendarView calendar, LocalDate day) {
        // Monday gives index 0 and Sunday 6, and the tap lands at the centre of that seventh of
        // the width: Wednesday gives 2 and x = 2.5 × width / 7. This assumes one week row across
        // the full width, starting on Monday.
        int index = day.getDayOfWeek().getValue() - 1;
        Gestures.tapAt(calendar, (index + 0.5f) * calendar.getWidth() / 7, calendar.getHeight() / 2f);
    }

    @Test
    public void showsTheWeekAndTheSelectedDay() throws Exception {
        LocalDate today = TestData.countedDay();
        LocalDate other = TestData.otherDayThisWeek();
        TestData.addActivity(1, 6, today.atTime(8, 0), today.atTime(10, 0), "1", null);
        TestData.addActivity(2, 13, today.atTime(10, 0), today.atTime(10, 30), null, null);
        TestData.addActivity(3, 3, other.atTime(14, 0), other.atTime(17, 0), "2", null);

        Calendrier sheet = open().get();
        RadCalendarView calendar = sheet.findViewById(R.id.calendarView);
        tapDay(calendar, today);

        // Only the two activities on the tapped day are listed; the 14:00 one on the other day is
        // left out.
        assertEquals(List.of("08:00-10:00 Cablâge - Installation Lyon", "10:00-10:30 Pause null"), rows(sheet));
        // The header totals the whole week. The two hours today plus three on the other day give
        // 5h, and the half-hour Pause row leaves the shown figure at 5h.
        assertEquals(TestData.weekHeader() + " - 5h", header(sheet));
        assertEquals(R.drawable.install, shadowOf(row(sheet, 0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.pause, shadowOf(row(sheet, 1).getBackground()).getCreatedFromResId());
        List<Integer> colours = new ArrayList<Integer>();
        for (Event event : calendar.getEventAdapter().getEvents()) {
            colours.add(event.getEventColor());
        }
        // Checks only that each colour appears among the calendar's events, not their order or
        // count.
        assertTrue(colours.contains(Color.argb(255, 86, 115, 154)));
        assertTrue(colours.contains(Color.argb(255, 51, 102, 204)));
        assertTrue(colours.contains(Color.argb(255, 151, 16, 151)));

        tapDay(calendar, other);
        assertEquals(List.of("14:00-17:00 SAV Villeurbanne"), rows(sheet));
        // Selecting another day of the same week changes the rows but not the weekly header.
        assertEquals(TestData.weekHeader() + " - 5h", header(sheet));

        assertTrue(TestData.settingsItemHandled(sheet));
        Gestures.tap(sheet.findViewById(R.id.BtnQuitter));
        assertTrue(sheet.isFinishing());
    }
}

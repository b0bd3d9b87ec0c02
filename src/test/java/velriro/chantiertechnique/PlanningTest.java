/*
 * Tests the Planning screen, which lists the user's interventions. It opens with TestData's user
 * intent and reads the event colours on the CalendarPlanning RadCalendarView. It then taps a day
 * with CalendrierTest.tapDay and checks the ListeIntervention rows and their backgrounds. Today's
 * installation and SAV come from the data present after TestData.reset; addHotline inserts extra
 * interventions.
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

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanningTest {

    @Before
    public void setUp() throws Exception {
        // Restores the shared data so each test sees only the interventions it expects.
        TestData.reset();
    }

    private static Planning open() {
        return Robolectric.buildActivity(Planning.class, TestData.userIntent(Planning.class)).setup().get();
    }

    private static void addHotline(int id, LocalDateTime start, LocalDateTime end) throws Exception {
        // Inserts a type 15 'Hotline' intervention for user 1 without a city, which is why its row
        // text ends in "null". Ids must differ from rows already present, so the tests use 100 and
        // 101.
        TestData.execute("INSERT INTO VIntervention (IdIntervention, UserID, Date_Debut_Inter, Date_Fin_Inter,"
                + " IdTypeIntervention, LibelleTypeIntervention) VALUES (?, 1, ?, ?, 15, 'Hotline')",
                String.valueOf(id), TestData.text(start), TestData.text(end));
    }

    private static List<String> rows(Planning planning) {
        ListView list = planning.findViewById(R.id.ListeIntervention);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Intervention intervention = (Intervention) list.getItemAtPosition(i);
            texts.add(intervention.DateDeb.split(" ")[1] + "-" + intervention.DateFin.split(" ")[1] + " "
                    + intervention.TypeIntervention + " " + intervention.Ville);
        }
        return texts;
    }

    private static int rowBackground(Planning planning, int position) {
        ListView list = planning.findViewById(R.id.ListeIntervention);
        // Asks the adapter for a fresh view instead of a laid-out child, so any position can be
        // checked without measuring the list. getCreatedFromResId gives the drawable resource the
        // background was loaded from.
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsTheUsersInterventionsAndAbsencesByType() {
        Planning planning = open();

        // Unlike Calendrier's header, this one carries no hours suffix.
        assertEquals(TestData.weekHeader(), ((TextView) planning.findViewById(R.id.LSemaineInt)).getText().toString());
        RadCalendarView calendar = planning.findViewById(R.id.CalendarPlanning);
        List<Integer> colours = new ArrayList<Integer>();
        for (Event event : calendar.getEventAdapter().getEvents()) {
            colours.add(event.getEventColor());
        }
        // By start: the absence and a formation a week ago, then today's installation and SAV, then a prévisite.
        assertEquals(List.of(Color.argb(255, 151, 16, 151), Color.argb(255, 153, 0, 51), Color.argb(255, 86, 115, 154),
                Color.argb(255, 51, 102, 204), Color.argb(255, 198, 126, 10)), colours);

        // With no rows added, today's two interventions come only from the data left by
        // TestData.reset.
        CalendrierTest.tapDay(calendar, LocalDate.now());
        assertEquals(List.of("08:00-12:00 Installation Lyon", "14:00-17:00 SAV Villeurbanne"), rows(planning));
        assertEquals(R.drawable.install, rowBackground(planning, 0));
        assertEquals(R.drawable.sav, rowBackground(planning, 1));

        assertTrue(TestData.settingsItemHandled(planning));
        // BtnSem is only tapped and its effect is not checked; BtnQuit must still finish the
        // screen afterwards.
        Gestures.tap(planning.findViewById(R.id.BtnSem));
        Gestures.tap(planning.findViewById(R.id.BtnQuit));
        assertTrue(planning.isFinishing());
    }

    @Test
    public void tappedDayShowsItsInterventions() throws Exception {
        LocalDate day = TestData.otherDayThisWeek();
        addHotline(100, day.atTime(9, 0), day.atTime(10, 30));
        Planning planning = open();

        CalendrierTest.tapDay(planning.findViewById(R.id.CalendarPlanning), day);

        // The hotline inserted on the other day is the only row for that day, with its missing
        // city shown as null.
        assertEquals(List.of("09:00-10:30 Hotline null"), rows(planning));
        assertEquals(R.drawable.hotline, rowBackground(planning, 0));
        // Tapping a day leaves the week header unchanged.
        assertEquals(TestData.weekHeader(), ((TextView) planning.findViewById(R.id.LSemaineInt)).getText().toString());
    }

    @Test
    public void opensOnTheWholeOfToday() throws Exception {
        LocalDate today = LocalDate.now();
        // The two rows test the bounds of the first day shown. The 00:00 row today is listed
        // without any tap, while the 00:00 row tomorrow is not, so the day runs from midnight up
        // to the next midnight, exclusive.
        addHotline(100, today.atTime(0, 0), today.atTime(0, 30));
        addHotline(101, today.plusDays(1).atTime(0, 0), today.plusDays(1).atTime(0, 30));

        assertEquals(List.of("00:00-00:30 Hotline null", "08:00-12:00 Installation Lyon", "14:00-17:00 SAV Villeurbanne"),
                rows(open()));
    }
}

/*
 * Tests the SaisieActivite entry form as reached from Calendrier. openNewEntry taps BtnAjouter and
 * builds the started intent into a real activity. select and setTime drive the spinners and time
 * pickers. Results are checked in the database through TestData.value and in the sheet's list
 * after a pause and resume. The tests cover adding with and without a chantier, editing an
 * existing row, and refusing an end before the start.
 */
package velriro.chantiertechnique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaisieActiviteTest {
    /**
     * Uses the same dd-MM-yyyy pattern as the start field's text, which editsATouchedRow compares
     * against.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

    @Before
    public void setUp() throws Exception {
        // Empties Activite and restores the reference data, so counts such as the zero in
        // refusesAnEndBeforeTheStart start from a known state.
        TestData.reset();
    }

    private static SaisieActivite openNewEntry(Calendrier sheet) {
        // Robolectric records the started intent without launching it, so the form is built from
        // that intent here; the assertion checks that BtnAjouter targeted SaisieActivite.
        Gestures.tap(sheet.findViewById(R.id.BtnAjouter));
        Intent entry = shadowOf(sheet).getNextStartedActivity();
        assertEquals(SaisieActivite.class.getName(), entry.getComponent().getClassName());
        return Robolectric.buildActivity(SaisieActivite.class, entry).setup().get();
    }

    private static void select(Spinner spinner, String item) {
        // Matches each item by its toString. Idling after setSelection lets the spinner's
        // selection callback run before the caller continues; an item not in the list fails with a
        // message naming it.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " absent de la liste");
    }

    /** Opens the time picker from its field, turns it to hour:minute and confirms. */
    private static void setTime(SaisieActivite form, int field, int picker, int confirm, int hour, int minute) {
        Gestures.tap(form.findViewById(field));
        TimePicker time = form.findViewById(picker);
        time.setHour(hour);
        time.setMinute(minute);
        Gestures.tap(form.findViewById(confirm));
    }

    private static void setTimes(SaisieActivite form, int startHour, int startMinute, int endHour, int endMinute) {
        // Sets the start before the end, each with its own field, picker and confirm ids.
        setTime(form, R.id.TxtDateDebut, R.id.DateDeb, R.id.pickTime, startHour, startMinute);
        setTime(form, R.id.TxtDateFin, R.id.DateFin, R.id.pickTimeFin, endHour, endMinute);
    }

    @Test
    public void addsActivitiesWithAndWithoutChantier() throws Exception {
        ActivityController<Calendrier> controller = CalendrierTest.open();
        Calendrier sheet = controller.get();
        LocalDate day = TestData.countedDay();
        // The tapped day becomes the date of the new entries, as the start-field assertion with
        // that day's date shows.
        CalendrierTest.tapDay(sheet.findViewById(R.id.calendarView), day);

        SaisieActivite form = openNewEntry(sheet);
        select(form.findViewById(R.id.ListAct), "Trajet domicile");
        setTimes(form, 7, 1, 8, 0); // minutes move in 15-minute steps: 1 becomes 15
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 07:15", ((TextView) form.findViewById(R.id.TxtDateDebut)).getText().toString());
        Gestures.tap(form.findViewById(R.id.BtnValider));
        assertTrue(form.isFinishing());

        form = openNewEntry(sheet);
        select(form.findViewById(R.id.ListAct), "Cablâge - Installation");
        Spinner chantiers = form.findViewById(R.id.LueChantier);
        assertEquals(2, chantiers.getCount()); // the agency's open chantiers only
        // Position 1 is the second of the two chantiers; after the looper idles, the enseigne and
        // ville spinners show that chantier's values.
        chantiers.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Boutique Bêta", ((Enseigne) ((Spinner) form.findViewById(R.id.LueEnseigne)).getSelectedItem()).getEnseigne());
        assertEquals("Villeurbanne", ((Ville) ((Spinner) form.findViewById(R.id.LueVille)).getSelectedItem()).getVilles_Libelle());
        setTimes(form, 8, 0, 11, 30);
        Gestures.tap(form.findViewById(R.id.BtnValider));
        assertTrue(form.isFinishing());

        // The form wrote straight to the database, so pausing and resuming the sheet is what makes
        // it show the two new rows.
        controller.pause().resume();
        assertEquals(List.of("07:15-08:00 Trajet domicile null", "08:00-11:30 Cablâge - Installation Villeurbanne"),
                CalendrierTest.rows(sheet));
        // The rows add up to 4h15, but the header shows 3h: the 3h30 installation shows as 3h, and
        // the 45-minute Trajet domicile does not raise the figure.
        assertEquals(TestData.weekHeader() + " - 3h", CalendrierTest.header(sheet));
        assertEquals("2|3|2|Boutique Bêta Villeurbanne", TestData.value(
                "SELECT CAST(IdChantier AS VARCHAR) + '|' + CAST(IdEnseigne AS VARCHAR) + '|' + CAST(VilleID AS VARCHAR)"
                        + " + '|' + RaisonSoc FROM Activite WHERE IdTypeActivite = 6"));
    }

    @Test
    public void editsATouchedRow() throws Exception {
        LocalDate today = LocalDate.now();
        // Type 15 shows as "Administratif bureau" in the form, and "Avant" comes back as the
        // comment.
        TestData.addActivity(1, 15, today.atTime(8, 0), today.atTime(10, 0), null, "Avant");
        ActivityController<Calendrier> controller = CalendrierTest.open();
        Calendrier sheet = controller.get();

        // The edit button sits inside the row view, so the row is laid out first through
        // CalendrierTest.row.
        Gestures.tap(CalendrierTest.row(sheet, 0).findViewById(R.id.BtnModifierAct));
        SaisieActivite form = Robolectric.buildActivity(SaisieActivite.class,
                shadowOf(sheet).getNextStartedActivity()).setup().get();
        Spinner types = form.findViewById(R.id.ListAct);
        // When editing, the type spinner is disabled, and the start time and comment are loaded
        // from the stored row.
        assertFalse(types.isEnabled());
        assertEquals("Administratif bureau", types.getSelectedItem().toString());
        assertEquals(TODAY + " 08:00", ((TextView) form.findViewById(R.id.TxtDateDebut)).getText().toString());
        TextView comment = form.findViewById(R.id.TxtCommentaire);
        assertEquals("Avant", comment.getText().toString());

        comment.setText("Après");
        // Only the end moves, from 10:00 to 11:00; the start stays at 08:00.
        setTime(form, R.id.TxtDateFin, R.id.DateFin, R.id.pickTimeFin, 11, 0);
        Gestures.tap(form.findViewById(R.id.BtnValider));

        assertEquals("Après", TestData.value("SELECT Commentaires FROM Activite WHERE IdActivite = 1"));
        controller.pause().resume();
        assertEquals(List.of("08:00-11:00 Administratif bureau null"), CalendrierTest.rows(sheet));
    }

    @Test
    public void refusesAnEndBeforeTheStart() throws Exception {
        SaisieActivite form = openNewEntry(CalendrierTest.open().get());
        select(form.findViewById(R.id.ListAct), "Trajet domicile");
        // The start is at 10:00 and the end at 9:00, one hour before it.
        setTimes(form, 10, 0, 9, 0);
        Gestures.tap(form.findViewById(R.id.BtnValider));

        assertEquals("La date de fin doit être supérieur à la date de début.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());
        // After the refusal nothing has been written, and the form stays open until BtnQuitter
        // finishes it.
        assertEquals("0", TestData.value("SELECT COUNT(*) FROM Activite"));

        Gestures.tap(form.findViewById(R.id.BtnQuitter));
        assertTrue(form.isFinishing());
    }
}

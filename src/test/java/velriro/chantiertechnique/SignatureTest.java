/*
 * Tests deleting activities and signing the week in Calendrier. Rows are seeded with
 * TestData.addActivity and BtnSigner is tapped. The outcome is read from the latest alert, the
 * sheet header and the CraHebdo table, which gains one row per signed week. Each refusal (the
 * weekly hours cap, the 11-hour rest, the 13-hour day, and the lock on a signed week) is checked
 * both by its message and by CraHebdo staying as it was. One test moves the absence rows to user 2
 * and restores them in finally.
 */
package velriro.chantiertechnique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.List;

/** Deleting an activity and signing the week, in Calendrier. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @Before
    public void setUp() throws Exception {
        // Restores the shared tables, so CraHebdo starts empty and signedWeeks counts only this
        // test's signatures.
        TestData.reset();
    }

    private static String dialogMessage() {
        // Assumes a dialog has been shown, unlike the null-tolerant helper in ConnectedTest.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void answer(int button) {
        // Idling runs the click that the dialog delivers through the main looper before the caller
        // reads the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String signedWeeks() throws Exception {
        return TestData.value("SELECT COUNT(*) FROM CraHebdo");
    }

    @Test
    public void swipedRowIsDeletedOnOui() throws Exception {
        LocalDate today = LocalDate.now();
        TestData.addActivity(1, 15, today.atTime(8, 0), today.atTime(10, 0), null, null);
        TestData.addActivity(2, 6, today.atTime(10, 0), today.atTime(12, 0), "1", null);
        Calendrier sheet = CalendrierTest.open().get();

        View row = CalendrierTest.row(sheet, 0);
        View delete = row.findViewById(R.id.BtnDeleteAct);
        // A 50 px drag leaves the delete button hidden and an 80 px one shows it, so the threshold
        // lies between the two.
        Gestures.swipeRight(row, 50);
        assertEquals(View.INVISIBLE, delete.getVisibility());
        Gestures.swipeRight(row, 80);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        assertEquals("Voulez-vous supprimer cette activité?", dialogMessage());
        // Answering no keeps both activities.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("2", TestData.value("SELECT COUNT(*) FROM Activite"));

        delete.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Answering yes deletes only the swiped row, and the list drops it without reopening the
        // sheet.
        assertEquals("0", TestData.value("SELECT COUNT(*) FROM Activite WHERE IdActivite = 1"));
        assertEquals(List.of("10:00-12:00 Cablâge - Installation Lyon"), CalendrierTest.rows(sheet));
    }

    @Test
    public void signsTheWeekOnce() throws Exception {
        LocalDate today = TestData.countedDay();
        TestData.addActivity(1, 6, today.atTime(8, 0), today.atTime(12, 0), "1", null);
        Calendrier sheet = CalendrierTest.open().get();

        Gestures.tap(sheet.findViewById(R.id.BtnSigner));
        // 08:00 to 12:00 is 4 hours, stored in HeuresDeclarees as 4.0.
        assertEquals("4.0", TestData.value("SELECT HeuresDeclarees FROM CraHebdo WHERE UserID = 1"));
        String signed = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // \Q and \E keep the header's own text literal, while the trailing time of signing is
        // matched as any HH:mm because its minute cannot be known in advance.
        assertTrue(CalendrierTest.header(sheet), CalendrierTest.header(sheet).matches(
                "\\Q" + TestData.weekHeader() + " - 4h Signé le " + signed + "\\E \\d\\d:\\d\\d"));

        Gestures.tap(sheet.findViewById(R.id.BtnSigner));
        // The second tap is refused with the ISO week number and week-based year of the counted
        // day, and CraHebdo still holds one row.
        assertEquals("Vous avez déjà signer votre CRA pour la semaine " + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                + " de l'année " + today.get(IsoFields.WEEK_BASED_YEAR) + ".", dialogMessage());
        assertEquals("1", signedWeeks());
    }

    @Test
    public void weekIsCappedAt39HoursOr47WithAnActivityAtItsEnd() throws Exception {
        LocalDate monday = TestData.monday();
        // Four days of 8:00 to 18:00 make 40 hours from Monday to Thursday, one over the 39-hour
        // cap.
        for (int day = 0; day < 4; day++) {
            TestData.addActivity(1 + day, 6, monday.plusDays(day).atTime(8, 0), monday.plusDays(day).atTime(18, 0), "1", null);
        }
        Calendrier sheet = CalendrierTest.open().get();
        Gestures.tap(sheet.findViewById(R.id.BtnSigner));
        assertEquals("Votre semaine du lundi au vendredi ne peut pas être supérieur à 39 heures.", dialogMessage());
        assertEquals("0", signedWeeks());
        // After a refusal the signature label and the loading indicator are both left INVISIBLE.
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.LbSignature).getVisibility());
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.ProgressLoading).getVisibility());

        LocalDate saturday = monday.plusDays(5);
        // Adding Saturday 8:00 to 16:00 brings the week to 48 hours, over the 47-hour cap that
        // applies once Saturday is worked.
        TestData.addActivity(9, 6, saturday.atTime(8, 0), saturday.atTime(16, 0), "1", null);
        Gestures.tap(CalendrierTest.open().get().findViewById(R.id.BtnSigner));
        assertEquals("Votre semaine du lundi au samedi ne peut pas être supérieur à 47 heures.", dialogMessage());
        assertEquals("0", signedWeeks());

        // Cutting Saturday to 8:00 to 12:00 gives 40 + 4 = 44 hours. That is under 47, so this
        // time the week is signed at 44.0.
        TestData.execute("UPDATE Activite SET DateFinActivite = ? WHERE IdActivite = 9", TestData.text(saturday.atTime(12, 0)));
        Gestures.tap(CalendrierTest.open().get().findViewById(R.id.BtnSigner));
        assertEquals("44.0", TestData.value("SELECT HeuresDeclarees FROM CraHebdo WHERE UserID = 1"));
    }

    @Test
    public void restUnder11HoursIsRefusedUnlessAnActivityFillsTheGap() throws Exception {
        LocalDate day = TestData.countedDay();
        TestData.addActivity(1, 6, day.atTime(8, 0), day.atTime(12, 0), "1", null);
        TestData.addActivity(2, 6, day.atTime(13, 0), day.atTime(17, 0), "1", null);
        // Any absence loaded excuses a short rest: the demo one goes to the other user meanwhile.
        TestData.execute("UPDATE VAbsence SET UserID = 2 WHERE UserID = 1");
        try {
            // The two activities, 8:00 to 12:00 and 13:00 to 17:00 on the same day, are refused
            // with the 11-hour rest message, which names the day of the month in two digits.
            Gestures.tap(CalendrierTest.open().get().findViewById(R.id.BtnSigner));
            assertEquals("Vous devez respecter un intervalle de 11 heures minimum avant la reprise du "
                    + String.format("%02d", day.getDayOfMonth()) + ". Rectifier vos activités pour signer votre semaine.",
                    dialogMessage());
            assertEquals("0", signedWeeks());

            // A type 13 activity from 12:00 to 13:00 fills the gap and signing succeeds at 8.0
            // hours, so that hour is not counted as declared time.
            TestData.addActivity(3, 13, day.atTime(12, 0), day.atTime(13, 0), null, null);
            Gestures.tap(CalendrierTest.open().get().findViewById(R.id.BtnSigner));
            assertEquals("8.0", TestData.value("SELECT HeuresDeclarees FROM CraHebdo WHERE UserID = 1"));
        } finally {
            TestData.execute("UPDATE VAbsence SET UserID = 1 WHERE UserID = 2");
        }
    }

    @Test
    public void dayOfWorkRunningIntoALongAbsenceIsRefused() throws Exception {
        LocalDate day = TestData.countedDay();
        // Work from 6:00 to 8:00 followed by an absence running to 23:00 spans 17 hours, past the
        // 13-hour daily limit.
        TestData.addActivity(1, 6, day.atTime(6, 0), day.atTime(8, 0), "1", null);
        TestData.execute("INSERT INTO VAbsence (UserID, DateDeb, DateFin, IdTypeAbsence, LibelleTypeAbsence)"
                + " VALUES (1, ?, ?, 1, 'Congés payés')", TestData.text(day.atTime(8, 0)), TestData.text(day.atTime(23, 0)));

        Gestures.tap(CalendrierTest.open().get().findViewById(R.id.BtnSigner));

        assertEquals("Votre journée du " + String.format("%02d", day.getDayOfMonth()) + " est limitée à 13h de travail"
                + " au maximum en tenant compte des pauses. Rectifier vos activités pour signer votre semaine.",
                dialogMessage());
        assertEquals("0", signedWeeks());
    }

    @Test
    public void signedWeekRefusesAddingEditingAndDeleting() throws Exception {
        LocalDate today = LocalDate.now();
        TestData.addActivity(1, 15, today.atTime(8, 0), today.atTime(10, 0), null, null);
        Calendrier sheet = CalendrierTest.open().get();
        // Signing first, with a single two-hour activity, locks the week before the edits below
        // are tried.
        Gestures.tap(sheet.findViewById(R.id.BtnSigner));
        assertEquals("1", signedWeeks());

        // After signing, neither the add button nor the row's edit button starts an activity.
        Gestures.tap(sheet.findViewById(R.id.BtnAjouter));
        Gestures.tap(CalendrierTest.row(sheet, 0).findViewById(R.id.BtnModifierAct));
        assertNull(shadowOf(sheet).getNextStartedActivity());

        View row = CalendrierTest.row(sheet, 0);
        Gestures.swipeRight(row, 80);
        // Even a confirmed delete leaves the activity in the table.
        row.findViewById(R.id.BtnDeleteAct).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", TestData.value("SELECT COUNT(*) FROM Activite"));
    }
}

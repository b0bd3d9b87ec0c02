/*
 * Drives the Accueil home screen under Robolectric, opened with the user intent from TestData. Its
 * calendar and planning buttons must forward the same five user extras to Calendrier and Planning.
 * Confirming the logout dialog must finish the screen.
 */
package velriro.chantiertechnique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

    /**
     * Checks both the target class and every one of the five extras, so a button that opens the
     * right screen but drops or renames one extra still fails.
     */
    private static void assertUserExtras(Intent intent, Class<?> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals("Martin", intent.getStringExtra("Nom"));
        assertEquals("1", intent.getStringExtra("UserID"));
        assertEquals("Paul", intent.getStringExtra("Prenom"));
        assertEquals("Technicien", intent.getStringExtra("Fonction"));
        assertEquals("Lyon", intent.getStringExtra("Agence"));
    }

    @Test
    public void opensCalendrierAndPlanningWithTheUserThenLogsOut() {
        Accueil home = Robolectric.buildActivity(Accueil.class, TestData.userIntent(Accueil.class)).setup().get();

        assertTrue(TestData.settingsItemHandled(home));
        Gestures.tap(home.findViewById(R.id.BtnCalendrier));
        assertUserExtras(shadowOf(home).getNextStartedActivity(), Calendrier.class);
        Gestures.tap(home.findViewById(R.id.BtnPlanning));
        assertUserExtras(shadowOf(home).getNextStartedActivity(), Planning.class);

        Gestures.tap(home.findViewById(R.id.BtnDeconnection));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Voulez-vous vous déconnecter?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog delivers its button click through a message on the main looper, so the looper
        // is idled before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}

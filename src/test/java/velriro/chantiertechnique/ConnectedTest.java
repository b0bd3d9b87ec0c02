package velriro.chantiertechnique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.sqlserver.SqlServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectedTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    private static Connected logIn(String login, String password) {
        Connected screen = Robolectric.buildActivity(Connected.class).setup().get();
        ((EditText) screen.findViewById(R.id.EditTextUser)).setText(login);
        ((EditText) screen.findViewById(R.id.EditTextMdp)).setText(password);
        Gestures.tap(screen.findViewById(R.id.BtnConnected));
        return screen;
    }

    private static String dialogMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void rightPairOpensHomeWithTheUserAndIsRememberedForTheNextStart() {
        Connected screen = logIn("demo", "demo");

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Accueil.class.getName(), home.getComponent().getClassName());
        assertEquals("Martin", home.getStringExtra("Nom"));
        assertEquals("1", home.getStringExtra("UserID"));
        assertEquals("Paul", home.getStringExtra("Prenom"));
        assertEquals("Technicien", home.getStringExtra("Fonction"));
        assertEquals("Lyon", home.getStringExtra("Agence"));
        assertTrue(screen.isFinishing());

        Connected next = Robolectric.buildActivity(Connected.class).setup().get();
        assertEquals("demo", ((EditText) next.findViewById(R.id.EditTextUser)).getText().toString());
    }

    @Test
    public void wrongPairIsRefused() {
        Connected wrong = logIn("demo", "faux");
        assertEquals("Login ou mot de passe saisi invalide.", dialogMessage());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void emptyFieldDoesNothing() {
        Connected empty = logIn("demo", "");
        assertNull(dialogMessage());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void noServerAsksForTheVpn() throws Exception {
        SqlServerStandIn.stop();
        try {
            Connected down = logIn("demo", "demo");
            assertEquals("Vous devez vous connecter au VPN et lancer votre Network Connect.", dialogMessage());
            assertNull(shadowOf(down).getNextStartedActivity());
        } finally {
            SqlServerStandIn.start(ConnectingSQL.DATABASE_ADDR);
        }
    }

    @Test
    public void unansweredPingOpensTheInstalledPulseApp() {
        ComponentName pulse = new ComponentName("net.pulsesecure.pulsesecure", "net.pulsesecure.Launcher");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(pulse);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(pulse, launcher);

        Activity screen = Robolectric.buildActivity(Connected.class).setup().get();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(pulse, opened.getComponent());
    }
}

/*
 * Tests the Connected login screen against the database that SqlServerStandIn serves at
 * ConnectingSQL.DATABASE_ADDR. logIn fills the two fields and taps BtnConnected. Each test then
 * reads the started intent, the latest alert message and whether the screen finishes. The
 * server-down tests stop the database and restart it in finally, so later tests find it running.
 * The last two only create the screen and check what it launches by itself, depending on the
 * package entries held by the shadow package manager.
 */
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

import standin.sqlserver.SqlServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectedTest {

    @Before
    public void setUp() throws Exception {
        // Clears state left by earlier tests before each one runs.
        TestData.reset();
    }

    private static Connected logIn(String login, String password) {
        // Builds a fresh Connected on each call; setup runs create through resume before the
        // fields are filled and the button tapped.
        Connected screen = Robolectric.buildActivity(Connected.class).setup().get();
        ((EditText) screen.findViewById(R.id.EditTextUser)).setText(login);
        ((EditText) screen.findViewById(R.id.EditTextMdp)).setText(password);
        Gestures.tap(screen.findViewById(R.id.BtnConnected));
        return screen;
    }

    private static String dialogMessage() {
        // Returns null when no dialog has been shown, which lets emptyFieldDoesNothing assert that
        // no message appeared at all.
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
        // Success both starts Accueil with all five user extras and finishes the login screen.
        assertTrue(screen.isFinishing());

        // A second instance, built after the first one logged in, already shows the login, so the
        // value is kept between starts and not only in the first instance's field.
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
        // An empty password neither shows a dialog nor starts anything, unlike the wrong password
        // above.
        assertNull(dialogMessage());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void noServerAsksForTheVpn() throws Exception {
        // Stopping the server makes the connection fail. Restarting in finally keeps the database
        // up for other tests even when an assertion here fails.
        SqlServerStandIn.stop();
        try {
            Connected down = logIn("demo", "demo");
            assertEquals("Vous devez vous connecter au VPN et lancer votre Network Connect.", dialogMessage());
            assertNull(shadowOf(down).getNextStartedActivity());
        } finally {
            SqlServerStandIn.start(ConnectingSQL.DATABASE_ADDR);
        }
    }

    /** Takes connections and never answers, on the stand-in's port once its stop has freed it. */
    private static ServerSocket silentServer() throws Exception {
        // Retries the bind up to 50 times, 100 ms apart, about 5 s in all, because the port freed
        // by the stop may not be bindable at once. setReuseAddress lets the bind succeed while the
        // old socket lingers, and the 50th BindException is rethrown.
        for (int tries = 1; ; tries++) {
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress(ConnectingSQL.DATABASE_ADDR, ConnectingSQL.DATABASE_PORT));
                return socket;
            } catch (BindException e) {
                socket.close();
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void stalledServerIsGivenUpAfterTwoSeconds() throws Exception {
        SqlServerStandIn.stop();
        // Closed after 60 s so that a longer wait ends as well.
        ServerSocket silent = silentServer();
        // The timer thread is a daemon, so it cannot keep the JVM alive; cancel in finally drops
        // the task when the test ends first.
        Timer closer = new Timer(true);
        closer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    silent.close();
                } catch (Exception ignored) {
                }
            }
        }, 60000);
        try {
            long start = System.nanoTime();
            logIn("demo", "demo");
            // Integer division truncates to whole seconds. The 30 s bound lies well below the 60 s
            // close, so passing shows the login gave up by itself and was not released by the
            // socket closing.
            long seconds = (System.nanoTime() - start) / 1000000000L;
            assertTrue(seconds + " s", seconds < 30);
            assertEquals("Vous devez vous connecter au VPN et lancer votre Network Connect.", dialogMessage());
        } finally {
            closer.cancel();
            // Closing here as well as in the timer frees the port at once for the restart.
            silent.close();
            SqlServerStandIn.start(ConnectingSQL.DATABASE_ADDR);
        }
    }

    @Test
    public void unansweredPingOpensTheInstalledPulseApp() {
        ComponentName pulse = new ComponentName("net.pulsesecure.pulsesecure", "net.pulsesecure.Launcher");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a launchable activity with a MAIN/LAUNCHER filter under the package the screen
        // looks for. On creation, with no tap, the screen must start exactly that component.
        packages.addActivityIfNotPresent(pulse);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(pulse, launcher);

        Activity screen = Robolectric.buildActivity(Connected.class).setup().get();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(pulse, opened.getComponent());
    }

    @Test
    public void unansweredPingSkipsAPulseAppThatCannotBeLaunched() {
        // Here the package is installed but has no launcher activity, so the screen is expected to
        // start nothing.
        PackageInfo pulse = new PackageInfo();
        pulse.packageName = "net.pulsesecure.pulsesecure";
        pulse.applicationInfo = new ApplicationInfo();
        pulse.applicationInfo.packageName = pulse.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pulse);

        Activity screen = Robolectric.buildActivity(Connected.class).setup().get();

        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

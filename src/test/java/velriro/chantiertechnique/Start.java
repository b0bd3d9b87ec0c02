package velriro.chantiertechnique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.sqlserver.SqlServerStandIn;

/**
 * The app's start, with Robolectric as its host: the SQL Server stand-in comes up, then Connected,
 * the launcher, opens, and a picture of its screen is saved as target/connected.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void opensTheLoginScreen() throws Exception {
        SqlServerStandIn.start(ConnectingSQL.DATABASE_ADDR);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the checks read them.
        Connected screen = Robolectric.buildActivity(Connected.class).setup().get();

        EditText login = screen.findViewById(R.id.EditTextUser);
        EditText password = screen.findViewById(R.id.EditTextMdp);
        Button connect = screen.findViewById(R.id.BtnConnected);
        assertTrue(login.isShown() && password.isShown() && connect.isShown());
        assertEquals("Se connecter", connect.getText().toString());
        assertTrue(TestData.settingsItemHandled(screen));

        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream file = new FileOutputStream("target/connected.png")) {
            // The quality argument has no effect on PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }
}

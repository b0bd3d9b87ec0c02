/*
 * Home screen that wires three touch-driven buttons: one asks for confirmation and then closes the
 * activity, and the other two show a loading spinner and open the Calendrier or Planning screen.
 * Those two copy the user's identity strings from the intent that started this screen. The extras
 * bundle read in onCreate is the state the navigation buttons share, and onResume hides the
 * spinner again when the user comes back. The background's second layer is sized from the screen
 * height once, at creation.
 */
package velriro.chantiertechnique;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class Accueil extends Activity {

    private Button BtnDeconnection;
    private Button BtnActivite;
    private Button BtnIntervention;
    /**
     * Bundle from the launching intent; both navigation buttons read five strings from it, so the
     * intent that opens this screen must carry extras.
     */
    private Bundle extras;
    /**
     * Holds the activity itself so the dialog builder inside the anonymous touch listener gets the
     * activity as its context, since this there means the listener.
     */
    private Activity Parent;
    private  ProgressBar ProgressLoading;

    /**
     * View.setBackground only exists from API 16, which this annotation declares for the method.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accueil);
        BtnDeconnection = (Button) findViewById(R.id.BtnDeconnection);
        BtnActivite = (Button) findViewById(R.id.BtnCalendrier);
        BtnIntervention = (Button) findViewById(R.id.BtnPlanning);
        Parent = this;
        extras = getIntent().getExtras();

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.Accueil);
        Display display = getWindowManager().getDefaultDisplay();

        // The height is read once here; the background inset below is not recomputed if the screen
        // size changes later.
        int height = display.getHeight();

        LayerDrawable ld = (LayerDrawable) layout.getBackground();
        // Layer 1 is inset from the bottom so that it covers only the top height*200/1776 pixels;
        // for a 1776 px screen the inset is 1576 and the layer spans 200 px, for 1280 px it is
        // 1280 - 144 = 1136.
        ld.setLayerInset(1, 0, 0, 0, height - (height * 200 / 1776));
        layout.setBackground(ld.getCurrent());

        ProgressLoading = (ProgressBar) findViewById(R.id.ProgressLoading2);

        // Returning true on ACTION_DOWN is what lets this view receive the later ACTION_UP; every
        // other action returns false, and nothing checks where the finger is on release.
        BtnDeconnection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean value = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The grey background is the pressed feedback; it is reset to transparent
                        // on release.
                        v.setBackgroundResource(R.color.light_grey);
                        value = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.color.transparent);
                        // On Oui the activity finishes and leaves the back stack; Non has a null
                        // listener, so it only dismisses the dialog.
                        AlertDialog.Builder alert = new AlertDialog.Builder(Parent);
                        alert.setMessage("Voulez-vous vous déconnecter?");
                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        });
                        alert.setNegativeButton("Non", null);
                        alert.create().show();
                        break;
                }
                return value;
            }
        });

        // Same press and release pattern as the logout button, but the release opens Calendrier
        // instead of asking for confirmation.
        BtnActivite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean value = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.color.light_grey);
                        value = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.color.transparent);
                        // The spinner stays visible until onResume runs again on return to this
                        // screen.
                        ProgressLoading.setVisibility(View.VISIBLE);
                        Intent in = new Intent(getApplicationContext(), Calendrier.class);
                        // The five identity strings are forwarded under the same keys they were
                        // read from, so the next screen reads them the same way.
                        in.putExtra("Nom", extras.getString("Nom"));
                        in.putExtra("UserID", extras.getString("UserID"));
                        in.putExtra("Prenom", extras.getString("Prenom"));
                        in.putExtra("Fonction", extras.getString("Fonction"));
                        in.putExtra("Agence", extras.getString("Agence"));
                        startActivity(in);
                        break;
                }

                return value;
            }
        });

        // Identical to the calendar button except that Planning is the target activity.
        BtnIntervention.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean value = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.color.light_grey);
                        value = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setBackgroundResource(R.color.transparent);
                        ProgressLoading.setVisibility(View.VISIBLE);
                        Intent in = new Intent(getApplicationContext(), Planning.class);
                        in.putExtra("Nom", extras.getString("Nom"));
                        in.putExtra("UserID", extras.getString("UserID"));
                        in.putExtra("Prenom", extras.getString("Prenom"));
                        in.putExtra("Fonction", extras.getString("Fonction"));
                        in.putExtra("Agence", extras.getString("Agence"));
                        startActivity(in);
                        break;
                }
                return value;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the spinner shown by either navigation button once the user returns here, and
        // keeps it hidden on first display too.
        ProgressLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_accueil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action; any other item goes to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

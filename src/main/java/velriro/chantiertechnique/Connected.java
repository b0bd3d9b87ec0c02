/*
 * Login screen. On creation it fills in the login saved from the last successful sign-in and pings
 * the database host once. When no reply comes, it launches the first installed app whose package
 * name matches one of two fixed substrings. Pressing and releasing the button opens a connection
 * through ConnectingSQL and runs a parameterized lookup of the login and password. On a match it
 * saves the login, starts Accueil with the user's columns as extras, and finishes. Every path that
 * gets a non-null connection closes it through ConnectingSQL.CloseConnection.
 */
package velriro.chantiertechnique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

public class Connected extends Activity
{
    Button Btn;
    EditText User,Mdp;
    TextView Title;
    AlertDialog.Builder dlgAlert;
    Connection con = null;
    Bundle _savedInstanceState=null;
    /**
     * Parent holds this activity so the anonymous touch listener can pass it as the Activity for
     * ConnectingSQL calls and for dialogs.
     */
    Activity Parent=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) //S'active lorsque l'activité se lance
    {
        super.onCreate(savedInstanceState);
        this._savedInstanceState=savedInstanceState;
        setContentView(R.layout.activity_connected);
        Btn=(Button)findViewById(R.id.BtnConnected);
        User=(EditText)findViewById(R.id.EditTextUser);
        Mdp=(EditText)findViewById(R.id.EditTextMdp);
        Title = (TextView)findViewById(R.id.txtTitle);
        Parent =this;
        // These preferences belong to this activity alone. Their UserID key holds the login text
        // typed at the last successful sign-in, written in the touch handler, not the database
        // UserID column.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        String restoredText = prefs.getString("UserID", null);
        if (restoredText != null) {
            User.setText(prefs.getString("UserID",null));
        }
        //Check si le serveur répond au ping, sinon lance le client VPN
        boolean reachable=false;
        try
        {
            // Sends one ping and blocks onCreate until the process exits. Exit code 0 means a
            // reply came back; any other code, or any exception, leaves reachable false.
            Process p1 = Runtime.getRuntime().exec("/system/bin/ping -c 1 " + ConnectingSQL.DATABASE_ADDR);
            int returnVal = p1.waitFor();
            p1.destroy();
            if (returnVal ==0) {
                reachable=true;
            }
            else{
                reachable=false;
            }

        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // When the host is unreachable, scans installed apps for a package whose name contains
        // either fixed substring and that has a launch intent. Packages without a launch intent
        // are skipped, and at most one app is started.
        if (!reachable){
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for(ApplicationInfo packageInfo : appList) {
                if(packageInfo.packageName.contains("junos") || packageInfo.packageName.contains("pulse")){
                    Intent lancer = pm.getLaunchIntentForPackage(packageInfo.packageName);
                    if (lancer == null) continue;
                    startActivity(lancer);
                    break;
                }
            }

        }
        // Only ACTION_DOWN and ACTION_UP return true, so the gesture is consumed here and no click
        // listener is involved. Every event first turns the text black, and ACTION_UP sets the
        // accent colour back.
        Btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean state=false;
                Button b=(Button)view;
                b.setTextColor(Color.BLACK);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:	state = true;break;
                    case MotionEvent.ACTION_UP:		b.setTextColor(Color.parseColor("#ff64bdff"));
                        state = true;
                        // Both fields must be non-empty; otherwise a release only changes the text
                        // colour.
                        if (User.getText().length()>0 && Mdp.getText().length()>0)
                        {
                            dlgAlert=null;
                            // GetConnection does its network work on this UI thread. It returns
                            // null when the server port cannot be reached or the driver fails.
                            con=ConnectingSQL.GetConnection(Parent);
                            if (con==null)
                            {
                                dlgAlert=new AlertDialog.Builder(Parent);
                                dlgAlert.setMessage("Vous devez vous connecter au VPN et lancer votre Network Connect.");
                                dlgAlert.create().show();
                            }else {
                                // The two values fill the two ? placeholders in order, login first
                                // and password second. A null result means the query failed, and
                                // the callee has already shown the error in a dialog.
                                ResultSet Table = ConnectingSQL.TablesDeDonnees("SELECT UserID,Nom, Prenom, Fonction, Agence FROM Utilisateurs WHERE Login = ? AND MotDePasse = ?", con, Parent, User.getText().toString(), Mdp.getText().toString());
                                if (Table != null) {
                                    try {
                                        // Only the first row is read; having any row means the
                                        // credentials matched.
                                        if (Table.next()) {
                                            SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
                                            edit.putString("UserID", User.getText().toString());
                                            edit.apply();
                                            Intent in = new Intent(getApplicationContext(), Accueil.class);
                                            // All columns are read before CloseConnection, because
                                            // closing the connection also closes this ResultSet.
                                            in.putExtra("Nom",Table.getString("Nom"));
                                            in.putExtra("UserID",Table.getString("UserID"));
                                            in.putExtra("Prenom",Table.getString("Prenom"));
                                            in.putExtra("Fonction",Table.getString("Fonction"));
                                            in.putExtra("Agence",Table.getString("Agence"));
                                            startActivity(in);
                                            ConnectingSQL.CloseConnection(con);
                                            // Finishing removes the login screen, so going back
                                            // from Accueil does not return to it.
                                            finish();
                                        }else
                                        {
                                            dlgAlert=new AlertDialog.Builder(Parent);
                                            dlgAlert.setMessage("Login ou mot de passe saisi invalide.");
                                            dlgAlert.create().show();
                                            ConnectingSQL.CloseConnection(con);
                                        }
                                    }catch(Exception ex)
                                    {
                                        // Any exception while reading the row is shown as a
                                        // dialog, and the connection is still closed.
                                        dlgAlert=new AlertDialog.Builder(Parent);
                                        dlgAlert.setMessage(ex.toString());
                                        dlgAlert.create().show();
                                        ConnectingSQL.CloseConnection(con);
                                    }
                                }else {
                                    ConnectingSQL.CloseConnection(con);
                                }
                            }
                        }
                        break;

                    default:break;
                }
                return state;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connected, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; every other item falls through to the
        // default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

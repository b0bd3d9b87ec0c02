/*
 * An Android screen for entering a new work activity, or editing an existing one, and writing it
 * to a SQL database through ConnectingSQL. onCreate binds the views, fills the type spinner from
 * the TypeActivite table, then goes one of two ways, chosen by the "Modification" extra. For a new
 * entry, a type listener decides which of the site, brand and town spinners to load or hide. For
 * an edit, the type is locked and the form is pre-filled from the intent extras. The site, brand
 * and town lists come from the ListClasse parcel rather than from queries, and the Chargement flag
 * gates the site listener's auto-fill of brand and town. Releasing the validate button checks the
 * two date-times, runs an UPDATE or an INSERT shaped by which selections are non-null, then closes
 * the connection and the screen.
 */
package velriro.chantiertechnique;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SaisieActivite extends Activity
{
    /**
     * Shared by onCreate, ChargeVille and the validate handler, each of which reassigns it with a
     * fresh connection before use and closes it when done.
     */
    private Connection con;
    /**
     * Intent extras, read throughout. Keys include Modification, NonAssociee, LieeChantier, the
     * Id* keys, the DateDebut and DateFin keys, RaisonSociale, Commentaires and UserID.
     */
    private Bundle extras;
    private  Spinner ListeActivite=null;
    /**
     * Set to this in onCreate, so the anonymous listeners can pass the activity as a context to
     * ConnectingSQL and AlertDialog.
     */
    Activity Parent=null;
    private TextView txtDateDeb;
    private TimePicker DateDeb;
    private DatePicker DateDebAct;
    private DatePicker DateFinAct;
    private TextView txtDateFin;
    private TimePicker DateFin;
    private Spinner LueChantier;
    private Spinner LueEnseigne;
    private Button BtnValider;
    private Button pickTime;
    private Button pickTimeFin;
    private Button BtnRetour;
    private TextView Commentaires;
    private Spinner LueVille;
    private TextView RaisonSociale;
    /**
     * Holds the ready-made site, brand and town lists that ChargeChantier, ChargeEnseigne and
     * ChargeVille bind to their spinners; it must be set before any of them runs.
     */
    public ListClasse listClasse;
    /**
     * True while spinners are being (re)loaded. The site listener only copies company name, brand
     * and town when it is false.
     */
    private boolean Chargement;
    /**
     * Builder reused by every error path to show the exception text in a dialog.
     */
    private AlertDialog.Builder dlgAlert;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Raised before any listener is attached, and lowered again only at the very end of
        // onCreate.
        Chargement=true;
        setContentView(R.layout.activity_saisie_activite);
        extras = getIntent().getExtras();
        Parent=this;

        // The parcel must be present, since each Charge* loader dereferences it.
        listClasse=extras.getParcelable("ListeClasse");

        ListeActivite=(Spinner)findViewById(R.id.ListAct);
        txtDateDeb=(TextView)findViewById(R.id.TxtDateDebut);
        DateDeb=(TimePicker) findViewById(R.id.DateDeb);
        pickTime=(Button)findViewById(R.id.pickTime);

        RelativeLayout SaisieActivite = (RelativeLayout) findViewById(R.id.Saisie_Activite);
        Display screen = getWindowManager().getDefaultDisplay();
        int hauteur =  screen.getHeight();
        // Integer arithmetic runs before the widening to double, so the result is truncated, e.g.
        // a height of 1920 gives 384000/1776 = 216. This scales a 200-pixel band measured on a
        // 1776-pixel-high screen.
        double Propo=hauteur*200/1776;
        LayerDrawable layerList = (LayerDrawable) SaisieActivite.getBackground();
        // The bottom inset of layer 1 is the height minus that band, so the layer covers only the
        // top band, e.g. 1920 - 216 = 1704 pixels of inset.
        layerList.setLayerInset(1, 0, 0, 0, (hauteur-(int)(Propo)));
        SaisieActivite.setBackground(layerList.getCurrent());

        txtDateFin=(TextView)findViewById(R.id.TxtDateFin);
        DateFin=(TimePicker) findViewById(R.id.DateFin);
        pickTimeFin=(Button)findViewById(R.id.pickTimeFin);
        LueChantier=(Spinner)findViewById(R.id.LueChantier);
        LueEnseigne=(Spinner)findViewById(R.id.LueEnseigne);
        BtnValider=(Button)findViewById(R.id.BtnValider);
        Commentaires=(TextView)findViewById(R.id.TxtCommentaire);
        LueVille=(Spinner)findViewById(R.id.LueVille);
        RaisonSociale=(TextView)findViewById(R.id.TxtRaisonSociale);
        BtnRetour=(Button)findViewById(R.id.BtnQuitter);
        // Reacts to any touch event, not just a completed click, so the screen closes as soon as
        // the finger goes down. Returning false leaves the event to the button itself.
        BtnRetour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });

        // Italic while the field is empty and normal once it holds text. The same pattern is
        // applied to the comments field below.
        RaisonSociale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length()==0) RaisonSociale.setTypeface(null,Typeface.ITALIC);
                else RaisonSociale.setTypeface(null,Typeface.NORMAL);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        Commentaires.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length()==0) Commentaires.setTypeface(null,Typeface.ITALIC);
                else Commentaires.setTypeface(null,Typeface.NORMAL);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        con= ConnectingSQL.GetConnection(this);
       String nomTable ="TypeActivite";
        String selectSql = "SELECT IdTypeActivite, LibelleTypeActivite FROM " + nomTable;
        // Only the labels are kept in the spinner. The numeric id is looked up again by label when
        // the form is saved.
        ResultSet ListActivite = ConnectingSQL.TablesDeDonnees(selectSql, con, this);
        try
        {
            ArrayList<String> List=new ArrayList<String>();
            while(ListActivite.next())
            {
                List.add(ListActivite.getString("LibelleTypeActivite"));
            }
                        ArrayAdapter<String> myAdapter = new ArrayAdapter<String> ( this, android.R.layout.simple_list_item_1, List );
            ListeActivite.setAdapter(myAdapter);
            // The connection is closed as soon as the adapter is filled. The preselection loop
            // below works only on spinner items.
            ConnectingSQL.CloseConnection(con);

            // Preselects the type whose label equals the LibelleTypeActivite extra. With no such
            // extra the loop breaks at once and the first item stays selected.
            for(int i=0;i<ListeActivite.getCount();i++)
            {
                if(extras.get("LibelleTypeActivite")==null) break;
                String c=ListeActivite.getItemAtPosition(i).toString();
                if(extras.getString("LibelleTypeActivite").equals(c))
                {
                    ListeActivite.setSelection(i);
                    break;
                }
            }
        }
        catch (Exception e)
        {
            ConnectingSQL.CloseConnection(con);
            dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(e.toString());
            AlertDialog alert11 = dlgAlert.create();
            alert11.show();
        }

        // New entry: the default start and end times are filled in, and the type listener drives
        // which lookup spinners are loaded.
        if(extras.getBoolean("Modification")==false)
        {
            ChargeDateDebut();
            ChargeDateFin();
            ListeActivite.setPrompt("Choisir le type d'activité");
            // Each type label falls into one of four layouts. The first clears all three adapters
            // and hides the company name. The second loads brand and town but not site. The third
            // loads all three and shows them. The fourth loads all three but hides brand, town and
            // company name. Only visibility and adapters change here; isEnabled is never touched,
            // so the save handler still reads hidden spinners.
            ListeActivite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                {
                    // Every case starts from brand, town and company name visible, so a previous
                    // type's hiding does not carry over.
                    Chargement=true;
                   LueEnseigne.setVisibility(View.VISIBLE);
                   LueVille.setVisibility(View.VISIBLE);
                   RaisonSociale.setVisibility(View.VISIBLE);
                    switch (ListeActivite.getItemAtPosition(position).toString())
                    {
                        // Clearing the adapters makes getSelectedItem return null for these
                        // spinners. The save then falls back to the comment-and-dates form of the
                        // statement.
                        case "Trajet domicile": LueChantier.setAdapter(null);
                                                LueEnseigne.setAdapter(null);
                                                LueVille.setAdapter(null);
                                                RaisonSociale.setText("");
                                                RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Trajet inter chantier":  LueChantier.setAdapter(null);
                                                LueEnseigne.setAdapter(null);
                                                LueVille.setAdapter(null);
                                                RaisonSociale.setText("");
                                                RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        // No site adapter, so the save takes the branch that stores brand and town
                        // without a site id.
                        case "SAV": LueChantier.setAdapter(null);
                                    ChargeEnseigne();
                                    ChargeVille();
                                    RaisonSociale.setVisibility(View.VISIBLE);
                                    // Refilled from the extra each time this type is chosen. With
                                    // no extra, whatever text the field already holds is kept.
                                    if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                                    break;
                        case "Pause": LueChantier.setAdapter(null);
                                      LueEnseigne.setAdapter(null);
                                      LueVille.setAdapter(null);
                                      RaisonSociale.setText("");
                                      RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        // The site list is loaded first so that the brand and town lists exist
                        // when the site listener looks up matching ids.
                        case "Cablâge - Installation":ChargeChantier();
                                                      ChargeEnseigne();
                                                      ChargeVille();
                                                      RaisonSociale.setVisibility(View.VISIBLE);
                                                      if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            // Brand, town and company name are hidden after loading, but their
                            // selections stay in place and are still written by the save.
                            LueEnseigne.setVisibility(View.INVISIBLE);
                            LueVille.setVisibility(View.INVISIBLE);
                            RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Mise en service":   ChargeChantier();
                                                  ChargeEnseigne();
                                                  ChargeVille();
                                                  RaisonSociale.setVisibility(View.VISIBLE);
                                                  if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            break;
                        case "Formation client":   ChargeChantier();
                                                   ChargeEnseigne();
                                                   ChargeVille();
                                                   RaisonSociale.setVisibility(View.VISIBLE);
                                                   if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            LueEnseigne.setVisibility(View.INVISIBLE);
                            LueVille.setVisibility(View.INVISIBLE);
                            RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Finalisation": ChargeChantier();
                                                    ChargeEnseigne();
                                                    ChargeVille();
                                                    RaisonSociale.setVisibility(View.VISIBLE);
                                                    if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            LueEnseigne.setVisibility(View.INVISIBLE);
                            LueVille.setVisibility(View.INVISIBLE);
                            RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Autre":   LueChantier.setAdapter(null);
                                        LueEnseigne.setAdapter(null);
                                        LueVille.setAdapter(null);
                                        RaisonSociale.setText("");
                                        RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Prévisite": LueChantier.setAdapter(null);
                                           ChargeEnseigne();
                                           ChargeVille();
                                           RaisonSociale.setVisibility(View.VISIBLE);
                                           if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            break;
                        case "CSAV":    ChargeChantier();
                                        ChargeEnseigne();
                                        ChargeVille();
                                        RaisonSociale.setVisibility(View.VISIBLE);
                                        if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            LueEnseigne.setVisibility(View.INVISIBLE);
                            LueVille.setVisibility(View.INVISIBLE);
                            RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Reste à l'hôtel": LueChantier.setAdapter(null);
                                                LueEnseigne.setAdapter(null);
                                                LueVille.setAdapter(null);
                                                RaisonSociale.setText("");
                                                RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Visite client": LueChantier.setAdapter(null);
                                              LueEnseigne.setAdapter(null);
                                              LueVille.setAdapter(null);
                                              RaisonSociale.setText("");
                                              RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Lancement chantier":  ChargeChantier();
                            ChargeEnseigne();
                            ChargeVille();
                            RaisonSociale.setVisibility(View.VISIBLE);
                            if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            break;
                        case "Administratif bureau": LueChantier.setAdapter(null);
                                                     LueEnseigne.setAdapter(null);
                                                     LueVille.setAdapter(null);
                                                     RaisonSociale.setText("");
                                                     RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Audit client": ChargeChantier();
                            ChargeEnseigne();
                            ChargeVille();
                            RaisonSociale.setVisibility(View.VISIBLE);
                            if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            LueEnseigne.setVisibility(View.INVISIBLE);
                            LueVille.setVisibility(View.INVISIBLE);
                            RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Audit": LueChantier.setAdapter(null);
                                      LueEnseigne.setAdapter(null);
                                      LueVille.setAdapter(null);
                                      RaisonSociale.setText("");
                                      RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Hotline":LueChantier.setAdapter(null);
                                       LueEnseigne.setAdapter(null);
                                       LueVille.setAdapter(null);
                                       RaisonSociale.setText("");
                                       RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Test produit":  LueChantier.setAdapter(null);
                                              LueEnseigne.setAdapter(null);
                                              LueVille.setAdapter(null);
                                              RaisonSociale.setText("");
                                              RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Participation formation": LueChantier.setAdapter(null);
                                                        LueEnseigne.setAdapter(null);
                                                        LueVille.setAdapter(null);
                                                        RaisonSociale.setText("");
                                                        RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Formation interne":LueChantier.setAdapter(null);
                                                   LueEnseigne.setAdapter(null);
                                                   LueVille.setAdapter(null);
                                                   RaisonSociale.setText("");
                                                   RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Accompagnement commercial": LueChantier.setAdapter(null);
                                                          LueEnseigne.setAdapter(null);
                                                          LueVille.setAdapter(null);
                                                          RaisonSociale.setText("");
                                                          RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        case "Suivi de chantier":  ChargeChantier();
                                                   ChargeEnseigne();
                                                   ChargeVille();
                                                    RaisonSociale.setVisibility(View.VISIBLE);
                                                   if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                            LueEnseigne.setVisibility(View.INVISIBLE);
                            LueVille.setVisibility(View.INVISIBLE);
                            RaisonSociale.setVisibility(View.INVISIBLE);
                            break;
                        // A label with no case leaves the adapters and visibility exactly as the
                        // reset above set them.
                        default: break;
                    }
                    Chargement=false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {
                }
            });


        }
        else
        {
            // Edit mode: dates come from the extras when present, and the type spinner is
            // disabled. The save therefore skips the type-id lookup, which no UPDATE statement
            // uses.
            ChargeDateDebut();
            ChargeDateFin();

            ListeActivite.setEnabled(false);
            // With NonAssociee false, brand and town are loaded. The site is loaded only when
            // LieeChantier is true, in which case brand, town and company name are hidden and
            // driven by the site.
            if(extras.getBoolean("NonAssociee")==false)
            {
                if(extras.getBoolean("LieeChantier")==true)
                {
                    ChargeChantier();
                    LueEnseigne.setVisibility(View.INVISIBLE);
                    LueVille.setVisibility(View.INVISIBLE);
                    RaisonSociale.setVisibility(View.INVISIBLE);

                }
                else  LueChantier.setVisibility(View.INVISIBLE);

                ChargeEnseigne();

                if (extras.get("RaisonSociale")!=null) RaisonSociale.setText(extras.getString("RaisonSociale"));
                ChargeVille();
            }
            else
            {
                // Nothing is loaded in this branch, so all three selections are null and only
                // comments and dates are updated.
                RaisonSociale.setVisibility(View.INVISIBLE);
                LueChantier.setVisibility(View.INVISIBLE);
                LueEnseigne.setVisibility(View.INVISIBLE);
                LueVille.setVisibility(View.INVISIBLE);
            }

            // Comments are pre-filled only when editing; a new entry starts empty.
            if (extras.get("Commentaires") != null) Commentaires.setText(extras.getString("Commentaires"));
        }


        BtnValider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
               ((Button)view).setTextColor(Color.BLACK);
               switch (motionEvent.getAction())
                {
                    // Returning true on the down event is what makes the following up event reach
                    // this listener; with false the save would never run.
                    case MotionEvent.ACTION_DOWN: BtnValider.setBackgroundColor(Color.BLACK);
                                                  BtnValider.setTextColor(Color.WHITE);
                    return true;
                    // The save runs on finger release, after restoring the button's blue
                    // background.
                    case MotionEvent.ACTION_UP: {
                        con = ConnectingSQL.GetConnection(Parent);
                        BtnValider.setBackgroundColor(Color.argb(255,21,101,192));
                        BtnValider.setTextColor(Color.WHITE);
                        String Activite=null;
                        // Only new entries have the type spinner enabled. The label's quotes are
                        // doubled, and UneRow's result is turned to text and spliced into the
                        // INSERT.
                        if(ListeActivite.isEnabled()) Activite=ConnectingSQL.UneRow("SELECT IdTypeActivite FROM TypeActivite WHERE LibelleTypeActivite = '" + ListeActivite.getSelectedItem().toString().replace("'", "''") + "'",con,Parent).toString();
                        Chantier chant=null;
                        // With no adapter, getSelectedItem returns null, so each of these is null
                        // exactly when its spinner was left unloaded.
                        if (LueChantier.isEnabled()) chant=(Chantier) LueChantier.getSelectedItem();
                        Ville vill=null;
                        if(LueVille.isEnabled()) vill=(Ville)LueVille.getSelectedItem();
                        Enseigne ense=null;
                        if(LueEnseigne.isEnabled()) ense=(Enseigne)LueEnseigne.getSelectedItem();

                        // Les apostrophes sont doublées pour les chaînes SQL
                        String RaisSoc = "";
                        // Text from an enabled field has its single quotes doubled. A disabled
                        // field contributes an empty string.
                        if (RaisonSociale.isEnabled()) {if(RaisonSociale.getText()!=null)RaisSoc=RaisonSociale.getText().toString().replace("'", "''");}
                        String Com = "";
                        if (Commentaires.isEnabled()) {if(Commentaires.getText()!=null)Com=Commentaires.getText().toString().replace("'", "''");}

                        // Must match the dd-MM-yyyy HH:mm text written by ChargeDateDebut,
                        // ChargeDateFin and the pick buttons.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                        Date dateDb = null;
                        Date dateFn = null;
                        try {
                            dateDb = formatter.parse(txtDateDeb.getText().toString());
                            dateFn = formatter.parse(txtDateFin.getText().toString());
                            // Equal start and end are accepted. An end strictly earlier shows the
                            // alert, closes the connection and returns without writing.
                            if(dateFn.getTime()<dateDb.getTime())
                            {
                                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Parent);
                                dlgAlert.setMessage("La date de fin doit être supérieur à la date de début.");
                                AlertDialog alert11 = dlgAlert.create();
                                alert11.show();
                                ConnectingSQL.CloseConnection(con);
                                return false;
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                        // Edits target the row given by the IdActivite extra. The date text is
                        // stored exactly as shown in the two fields.
                        if(extras.getBoolean("Modification")==true)
                        {
                            // With a site selected, the brand and town selections are dereferenced
                            // too, so they must also be non-null here.
                            if (chant!=null)
                            {
                                ConnectingSQL.MajDonnees("UPDATE Activite SET IdChantier = " + chant.getIdChantier() + ", IdEnseigne = " + ense.getIdEnseigne() + ", VilleID = " + vill.VilleID + ", RaisonSoc = '" + RaisSoc + "', Commentaires = '" + Com + "', DateDebutActivite = '" + txtDateDeb.getText() + "', DateFinActivite = '" + txtDateFin.getText() + "' WHERE IdActivite = " + extras.getInt("IdActivite"), con, Parent);
                            }
                            else
                            {
                                // The brand/town form needs both selections. Otherwise only
                                // comments and the two dates are rewritten.
                                if(vill!=null&&ense!=null) ConnectingSQL.MajDonnees("UPDATE Activite SET IdEnseigne = " + ense.getIdEnseigne() + ", VilleID = " + vill.VilleID + ", RaisonSoc = '" + RaisSoc + "', Commentaires = '" + Com + "', DateDebutActivite = '" + txtDateDeb.getText() + "', DateFinActivite = '" + txtDateFin.getText() + "' WHERE IdActivite = " + extras.getInt("IdActivite"), con, Parent);
                                else  ConnectingSQL.MajDonnees("UPDATE Activite SET Commentaires = '" + Com + "', DateDebutActivite = '" + txtDateDeb.getText() + "', DateFinActivite = '" + txtDateFin.getText() + "' WHERE IdActivite = " + extras.getInt("IdActivite"), con, Parent);
                            }
                        }
                        else
                        {
                            if (chant!=null)
                            {
                                // The new id is one more than the current maximum, or 1 on an
                                // empty table since isnull turns a null max into 0. For example, a
                                // max of 41 gives 42. Every new row starts with status 1.
                                ConnectingSQL.MajDonnees("INSERT Activite(IdActivite, UserID, IdTypeActivite, IdChantier, DateDebutActivite, DateFinActivite, IdEnseigne, VilleID, RaisonSoc, Commentaires, IdStatutActivite ) \n" +
                                        "VALUES (isnull((SELECT MAX(IdActivite) FROM Activite),0)+1," + extras.getString("UserID") + "," + Activite+ "," + chant.getIdChantier() + ",'" + txtDateDeb.getText() + "','" + txtDateFin.getText() + "'," + ense.getIdEnseigne() + "," + vill.VilleID + ", \n" +
                                        "'" + RaisSoc + "','" + Com + "',1)", con, Parent);
                            }
                            else
                            {
                                // These two forms follow the same rule as the UPDATE branch: brand
                                // and town when both are selected, otherwise only comments.
                                if(vill!=null&&ense!=null) ConnectingSQL.MajDonnees("INSERT Activite(IdActivite, UserID, IdTypeActivite, DateDebutActivite, DateFinActivite, IdEnseigne, VilleID, RaisonSoc, Commentaires, IdStatutActivite ) \n" +
                                        "VALUES (isnull((SELECT MAX(IdActivite) FROM Activite),0)+1," + extras.getString("UserID") + "," + Activite+ ",'" + txtDateDeb.getText() + "','" + txtDateFin.getText() + "'," + ense.getIdEnseigne() + "," + vill.VilleID + ", \n" +
                                        "'" + RaisSoc + "','" + Com + "',1)", con, Parent);
                                else ConnectingSQL.MajDonnees("INSERT Activite(IdActivite, UserID, IdTypeActivite, DateDebutActivite, DateFinActivite, Commentaires, IdStatutActivite ) \n" +
                                        "VALUES (isnull((SELECT MAX(IdActivite) FROM Activite),0)+1," + extras.getString("UserID") + "," + Activite+ ",'" + txtDateDeb.getText() + "','" + txtDateFin.getText() + "', \n" +
                                        "'" + Com + "',1)", con, Parent);
                            }
                        }

                        // Reached only after a write attempt; the connection is closed before the
                        // screen is dismissed.
                        ConnectingSQL.CloseConnection(con);
                        finish();}
                        break;
                    default: break;
                }

                // Returned for moves, cancels and after a completed save.
                return false;
            }
        });

        // Choosing a site copies its company name, when it has one, and selects the brand and town
        // whose ids equal the site's IdEnseigne and VilleID. Each loop stops at the first match;
        // no match leaves the current selection.
        LueChantier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Skipped while the flag is raised so reloading does not overwrite values
                // pre-filled from the extras.
                if(Chargement==false)
                {
                    Chantier c=(Chantier)LueChantier.getSelectedItem();
                    // A null company name on the site leaves the field's current text untouched.
                    if(c.getRaisonSociale()!=null) RaisonSociale.setText(c.getRaisonSociale());
                    for(int i=0;i<LueEnseigne.getCount();i++)
                    {
                        Enseigne e=(Enseigne) LueEnseigne.getItemAtPosition(i);
                        if(c.IdEnseigne==e.getIdEnseigne())
                        {
                            LueEnseigne.setSelection(i);
                            break;
                        }
                    }
                    for(int i=0;i<LueVille.getCount();i++)
                    {
                        Ville v=(Ville)LueVille.getItemAtPosition(i);
                        if(c.VilleID==v.getVilleID())
                        {
                            LueVille.setSelection(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // From here on, user selections of a site drive the brand and town spinners.
        Chargement=false;

    }

    @Override
    public void onBackPressed() {
        // Closes the screen without saving, just like the return button.
        finish();
    }

    /**
     * Sets up the start time field and its 24-hour picker. The time comes from the DateDebut
     * extra, or else from now rounded up to the next quarter hour. It then wires the touch,
     * confirm and 15-minute-step listeners.
     */
    private void ChargeDateDebut()
    {
        DateDeb.setIs24HourView(true);

        if(extras.get("DateDebut")== null)
        {
            // Arrondi au quart d'heure suivant
            Date Maintenant=new Date();
            // Exact quarters (0, 15, 30, 45) are kept. Anything else rounds up, e.g. 10:07 becomes
            // 10:15 and 10:52 becomes 11:00.
            int minut=Maintenant.getMinutes();
            int minutes=Maintenant.getMinutes();
            int heures=Maintenant.getHours();
            if(minut>0&&minut<15) minutes=15;
            if(minut>15&&minut<30) minutes=30;
            if(minut>30&&minut<45) minutes=45;
            if(minut>45&&minut<60)
            {
                minutes=0;
                heures++;
            }
            // Rolling 23:50 up gives hour 24. That becomes 00, and the date is taken from one hour
            // later, so the day and month shown belong to the next day.
            if(heures==24)
            {
                // Minuit : le lendemain
                heures=0;
                Maintenant=new Date(Maintenant.getTime()+3600000);
            }

            String Hours=String.valueOf(heures);
            String Minut=String.valueOf(minutes);
            if(Hours.length()==1) Hours="0"+Hours;
            // Pads with the int value, which gives the same digits as padding the string.
            if(Minut.length()==1) Minut="0"+minutes;
            String Mois=String.valueOf(Maintenant.getMonth()+1);
            if(Mois.length()==1) Mois="0"+Mois;
            String Jour=String.valueOf(Maintenant.getDate());
            if(Jour.length()==1) Jour="0"+Jour;
            // Written as dd-MM-yyyy HH:mm, the format the validate handler parses.
            txtDateDeb.setText(Jour+"-"+Mois+"-"+(Maintenant.getYear()+1900)+" "+Hours+":"+Minut);

            DateDeb.setCurrentHour(heures);
            DateDeb.setCurrentMinute(minutes);
        }
        else
        {
            // The extra must have a space-separated date and time with hour and minute separated
            // by colons. Any trailing seconds are ignored.
            String Hours=extras.getString("DateDebut").split(" ")[1].split(":")[0];
            String Minut=extras.getString("DateDebut").split(" ")[1].split(":")[1];
            DateDeb.setCurrentHour(Integer.parseInt(Hours));
            DateDeb.setCurrentMinute(Integer.parseInt(Minut));
            txtDateDeb.setText(extras.getString("DateDebut"));

        }

        // Touching the text opens the picker at the field's current time and hides validate and
        // return, so neither can be used while a time is being picked.
        txtDateDeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DateDeb.setVisibility(View.VISIBLE);
                pickTime.setVisibility(View.VISIBLE);
                String t=txtDateDeb.getText().toString();

                String Hours=t.split(" ")[1].split(":")[0];
                String Minut=t.split(" ")[1].split(":")[1];
                DateDeb.setCurrentHour(Integer.parseInt(Hours));
                DateDeb.setCurrentMinute(Integer.parseInt(Minut));
                BtnValider.setVisibility(View.INVISIBLE);
                BtnRetour.setVisibility(View.INVISIBLE);
                return false;
            }
        });


        pickTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DateDeb.setVisibility(View.INVISIBLE);
                pickTime.setVisibility(View.INVISIBLE);
                String Hours=DateDeb.getCurrentHour().toString();
                if(Hours.length()==1) Hours="0"+Hours;
                String Minut=DateDeb.getCurrentMinute().toString();
                if(Minut.length()==1) Minut="0"+Minut;
                // Only the time part is replaced; the date part before the space is kept as it
                // was.
                txtDateDeb.setText(txtDateDeb.getText().toString().split(" ")[0]+" "+Hours+":"+Minut);
                BtnValider.setVisibility(View.VISIBLE);
                BtnRetour.setVisibility(View.VISIBLE);
                return false;
            }
        });

        // Le sélecteur de minutes avance par pas de 15
        this.DateDeb.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
        {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                int minutes=minute;
                if(minute==1||minute==16||minute==31) minutes=minute+14;
                if(minute==59||minute==29||minute==44) minutes=minute-14;
                if(minute==46||minute==14) minutes=0;
                view.setCurrentMinute(minutes);
            }
        });
    }

    /**
     * Same setup as the start time, but the default is now plus 15 minutes, rounded up to the next
     * quarter, e.g. 10:07 gives 10:22, which becomes 10:30.
     */
    private void ChargeDateFin()
    {

        DateFin.setIs24HourView(true);
        Date Maintenant = null;


        if(extras.get("DateFin")== null)
        {
            // Adding the 15 minutes through Calendar already moves to the next day near midnight,
            // e.g. 23:50 becomes 00:05 and rounds to 00:15.
            Calendar MaintPlusQuinze=Calendar.getInstance();
            MaintPlusQuinze.add(Calendar.MINUTE, 15);
            Maintenant=MaintPlusQuinze.getTime();
            int minut=MaintPlusQuinze.getTime().getMinutes();
            int minutes=MaintPlusQuinze.getTime().getMinutes();
            int heures=MaintPlusQuinze.getTime().getHours();
            if(minut>0&&minut<15) minutes=15;
            if(minut>15&&minut<30) minutes=30;
            if(minut>30&&minut<45) minutes=45;
            if(minut>45&&minut<60)
            {
                minutes=0;
                heures++;
            }
            if(minut>60)
            {
                minutes=15;
                heures++;

            }
            // Happens when the shifted time falls after 23:45, e.g. 23:35 + 15 = 23:50, which
            // rounds to hour 24 and becomes 00:00 with the date taken one hour later.
            if(heures==24)
            {
                // Minuit : le lendemain
                heures=0;
                Maintenant=new Date(Maintenant.getTime()+3600000);
            }
            DateFin.setCurrentHour(heures);
            DateFin.setCurrentMinute(minutes);

            String Hours=String.valueOf(heures);
            String Minut=String.valueOf(minutes);
            if(Hours.length()==1) Hours="0"+Hours;
            // Padded from the int value, giving the same two digits as the string.
            if(Minut.length()==1) Minut="0"+minutes;
            String Mois=String.valueOf(Maintenant.getMonth()+1);
            if(Mois.length()==1) Mois="0"+Mois;
            String Jour=String.valueOf(Maintenant.getDate());
            if(Jour.length()==1) Jour="0"+Jour;
            txtDateFin.setText(Jour+"-"+Mois+"-"+(Maintenant.getYear()+1900)+" "+Hours+":"+Minut);
        }
        else
        {
            // The extra's text is shown as given, and its hour and minute set the picker, under
            // the same format rule as the start time.
            txtDateFin.setText(extras.getString("DateFin"));
            String Hours=extras.getString("DateFin").split(" ")[1].split(":")[0];
            String Minut=extras.getString("DateFin").split(" ")[1].split(":")[1];
            DateFin.setCurrentHour(Integer.parseInt(Hours));
            DateFin.setCurrentMinute(Integer.parseInt(Minut));
        }

        // Mirrors the start field: opens the end picker at the shown time and hides validate and
        // return.
        txtDateFin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DateFin.setVisibility(View.VISIBLE);
                pickTimeFin.setVisibility(View.VISIBLE);
                String t=txtDateFin.getText().toString();

                String Hours=t.split(" ")[1].split(":")[0];
                String Minut=t.split(" ")[1].split(":")[1];
                DateFin.setCurrentHour(Integer.parseInt(Hours));
                DateFin.setCurrentMinute(Integer.parseInt(Minut));
                BtnValider.setVisibility(View.INVISIBLE);
                BtnRetour.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        pickTimeFin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DateFin.setVisibility(View.INVISIBLE);
                pickTimeFin.setVisibility(View.INVISIBLE);
                BtnValider.setVisibility(View.VISIBLE);
                BtnRetour.setVisibility(View.VISIBLE);
                String Hours=DateFin.getCurrentHour().toString();
                if(Hours.length()==1) Hours="0"+Hours;
                String Minut=DateFin.getCurrentMinute().toString();
                if(Minut.length()==1) Minut="0"+Minut;
                // Keeps the date part and replaces only the hour and minute.
                txtDateFin.setText(txtDateFin.getText().toString().split(" ")[0]+" "+Hours+":"+Minut);
                return false;
            }
        });

       // Same 15-minute stepping as the start picker.
       this.DateFin.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
       {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                int minutes=minute;
                if(minute==1||minute==16||minute==31) minutes=minute+14;
                if(minute==59||minute==29||minute==44) minutes=minute-14;
                if(minute==46||minute==14) minutes=0;
                view.setCurrentMinute(minutes);
            }
        });


    }

    /**
     * Binds the site list from the parcel. The site matching the IdChantier extra is selected, but
     * only when that key exists.
     */
    private void ChargeChantier()
    {
        try {
            ArrayList<Chantier> ListeChantier = listClasse.ListChantier;
            ChantierAdapter ChantAd = new ChantierAdapter(this, ListeChantier);
            // Replaces any previous adapter, so calling it again after a type change resets the
            // list and selection.
            LueChantier.setAdapter(ChantAd);
            if (extras.get("IdChantier") != null) {
                for (int i = 0; i < LueChantier.getCount(); i++) {
                    Chantier c = (Chantier) LueChantier.getItemAtPosition(i);
                    if (extras.getInt("IdChantier") == c.getIdChantier()) {
                        LueChantier.setSelection(i);
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(e.toString());
            AlertDialog alert11 = dlgAlert.create();
            alert11.show();
        }
    }

    /**
     * Binds the brand list and selects the IdEnseigne extra's match. A value of -1 means no
     * preselection.
     */
    private void ChargeEnseigne()
    {
        try {
            ArrayList<Enseigne> ListeEnseigne = listClasse.ListEnseigne;
            EnseigneAdapter EnsAd = new EnseigneAdapter(this, ListeEnseigne);
            LueEnseigne.setAdapter(EnsAd);

            for (int i = 0; i < LueEnseigne.getCount(); i++) {
                // Bundle.getInt returns 0 for a missing key, so a missing key is matched against
                // id 0 rather than skipped.
                if (extras.getInt("IdEnseigne") == -1) break;
                Enseigne c = (Enseigne) LueEnseigne.getItemAtPosition(i);
                if (extras.getInt("IdEnseigne") == c.getIdEnseigne()) {
                    LueEnseigne.setSelection(i);
                    break;

                }
            }
        }
        catch (Exception e)
        {
            dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(e.toString());
            AlertDialog alert11 = dlgAlert.create();
            alert11.show();
        }
    }

    /**
     * Binds the town list and selects the VilleID extra's match. As with brands, -1 skips the
     * preselection and a missing key compares against 0.
     */
    private void ChargeVille()
    {


        con= ConnectingSQL.GetConnection(this);

        try {
            ArrayList<Ville> ListeVille = listClasse.ListVille;
            VilleAdapter VilleAd = new VilleAdapter(this, ListeVille);
            LueVille.setAdapter(VilleAd);

            for (int i = 0; i < LueVille.getCount(); i++)
            {
                if(extras.getInt("VilleID")==-1) break;
                Ville c=(Ville) LueVille.getItemAtPosition(i);
                if(extras.getInt("VilleID")==c.getVilleID()) {
                    LueVille.setSelection(i);
                    break;

                }
            }

        }
        catch (Exception e)
        {
            dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(e.toString());
            AlertDialog alert11 = dlgAlert.create();
            alert11.show();
        }
        // Runs after both the success path and the catch, since the catch does not rethrow.
        ConnectingSQL.CloseConnection(con);
    }
}

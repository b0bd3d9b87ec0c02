/*
 * Shows a technician's activities and absences in a week-mode calendar, lists the selected day's
 * activities, totals the week's counted hours, and lets the user add, open, delete and sign off a
 * week. onCreate loads every activity and absence starting from one month back into the shared
 * events list. That list feeds the calendar widget, the per-day list rebuilt by OnSelected and
 * Actualiser, the hour totals and the checks in SignerActivite. A week counts as signed once a
 * CraHebdo row exists for the user and for the year, month and week that Calendrier_Technique
 * gives for the selected date; adding, opening and deleting do nothing for a signed week. onResume
 * calls Actualiser, so coming back from SaisieActivite reloads the selected day.
 */
package velriro.chantiertechnique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telerik.widget.calendar.CalendarCell;
import com.telerik.widget.calendar.CalendarDisplayMode;
import com.telerik.widget.calendar.CalendarSelectionMode;
import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.calendar.events.Event;
import com.telerik.widget.calendar.events.EventRenderMode;
import com.telerik.widget.calendar.events.EventRenderer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Keeps all screen state in fields: the widgets, the shared events list, the day's Activite list
 * and the user identity read from the launching Intent. Lifecycle callbacks, touch listeners and
 * dialog callbacks run on the UI thread, so every handler below reads and replaces these fields
 * there, database calls included.
 */
public class Calendrier extends Activity {

    /**
     * Set to this in onCreate so the anonymous listeners and dialog callbacks can pass the
     * Activity as a Context.
     */
    private Activity Parent;
    /**
     * Shared by every method. Each method assigns a fresh connection from
     * ConnectingSQL.GetConnection and closes it itself, because the next method overwrites this
     * field. That is why DeleteActivite and SignerActivite close before they call Actualiser.
     */
    Connection con = null;
    private ProgressBar ProgressLoading;
    private TextView LSemaine,LSignature;
    private RadCalendarView _Calendrier;
    /**
     * Activities of the selected day shown in Liste. OnSelected and onCreate rebuild it from
     * events, and Actualiser rebuilds it from the database; each time it is wrapped in a new
     * ActiviteAdapter.
     */
    private ArrayList<Activite> ListAct;
    private ListView  Liste;
    /**
     * Id of the activity last opened for editing from SelectionActivite. It stops the same row
     * from being opened twice in a row, and Actualiser uses it to mark that row as selected again.
     * As an int field it starts at 0.
     */
    public int IdActiviteSelected;
    public Intent in = null;
    private Bundle extras;
    private Button BtnQuitter, BtnAjouter, BtnSigner, BtnSemaine, BtnSupprimer, BtnAfficher;
    /**
     * Every EventActivite loaded from one month back, activities and absences alike. The calendar
     * adapter, the day list, the hour totals and the signing checks all read this one list.
     * Actualiser and DeleteActivite change it in place instead of reloading it.
     */
    private List<Event> events;
    private int initialx = 0, currentx = 0, padding = 0;
    private int initialy = 0, currenty = 0, paddingy = 0;
    private AlertDialog.Builder dlgAlert;

    /**
     * Copied from the launching Intent's extras in onCreate. UserID is pasted into SQL text as a
     * bare number without quotes, so it has to hold digits for the queries to parse.
     */
    public String UserID, Nom, Prenom, Fonction;
    /**
     * Lists of Chantier, Enseigne and Ville loaded in onCreate. They are handed to SaisieActivite
     * as a Parcelable under the key ListeClasse whenever that screen needs to pick a site, a brand
     * or a city.
     */
    public ListClasse listClasse;

    /**
     * Builds the screen in one pass. It reads the user extras, sets the calendar to
     * single-selection week mode, loads the events, loads the reference lists and wires the
     * buttons. It then selects today and fills the day list and the week label for today. Loading
     * errors are shown in an alert, and onCreate carries on.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendrier);
        Parent = this;
        ProgressLoading = (ProgressBar) findViewById(R.id.ProgressLoading);
        // The Intent must carry extras with UserID, Nom, Prenom, Fonction and Agence. getExtras
        // returns null when there are none, and every later read of extras depends on this bundle.
        extras = getIntent().getExtras();
        UserID = extras.getString("UserID");
        Nom = extras.getString("Nom");
        Prenom = extras.getString("Prenom");
        Fonction = extras.getString("Fonction");
        LSemaine = (TextView) findViewById(R.id.LSemaine);
        LSignature = (TextView) findViewById(R.id.LbSignature);
        _Calendrier = (RadCalendarView) this.findViewById(R.id.calendarView);
        _Calendrier.setDisplayMode(CalendarDisplayMode.Week);
        _Calendrier.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
        _Calendrier.setSelectionMode(CalendarSelectionMode.Single);
        _Calendrier.setShowTitle(true);
        _Calendrier.setInOriginalSizeForAllModes(false);

        try {
            con = ConnectingSQL.GetConnection(this);
            // A UNION of the user's activities (VActivite) and absences (VAbsence) starting no
            // earlier than one month before the server's current time, ordered by start. Absence
            // rows fill IdActivite and the place columns with NULL and return IdTypeAbsence+100 as
            // the type. That is how later code tells them apart from activities: an absence with
            // type 5 comes back as 105.
            ResultSet ListActivite = ConnectingSQL.TablesDeDonnees("SELECT IdActivite,IdStatutActivite, DateDebutActivite, "
                    + " DateFinActivite,IdTypeActivite, LibelleTypeActivite, Villes_Libelle, IdChantier, IdEnseigne, VilleID, RaisonSoc, Commentaires "
                    + "FROM VActivite WHERE UserID = " + UserID + " AND DateDebutActivite >= (SELECT DATEADD(MONTH,-1,GETDATE())) \n"
                    + "UNION \n"
                    + "SELECT NULL AS IdActivite,NULL, DateDeb as DateDebutActivite,  "
                    + "DateFin as DateFinActivite,IdTypeAbsence+100 as IdTypeActivite, LibelleTypeAbsence as LibelleTypeActivite, NULL, NULL, NULL, NULL, NULL, Commentaires "
                    + "FROM VAbsence WHERE UserID = " + UserID + " AND DateDeb >= (SELECT DATEADD(MONTH,-1,GETDATE())) ORDER BY DateDebutActivite",con,this);
            events = new ArrayList<Event>();
            Date DateDeb,DateFin;
            while(ListActivite.next())
            {
                // A null IdActivite marks an absence row from the UNION. Both branches parse the
                // same two date columns, but only activities get places, colours by label, and a
                // status read from the database.
                if(ListActivite.getObject("IdActivite")!=null)
                {
                    // The database strings use dashes, so replace swaps them for slashes to fit
                    // the yyyy/MM/dd HH:mm pattern. SimpleDateFormat.parse reads only the leading
                    // part it needs, so trailing seconds or fractions after the minutes are
                    // ignored.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    DateDeb = simpleDateFormat.parse(ListActivite.getString("DateDebutActivite").replace('-', '/'));
                    DateFin = simpleDateFormat.parse(ListActivite.getString("DateFinActivite").replace('-', '/'));

                    EventActivite EA;
                    // Chooses the EventActivite constructor by which place columns are present:
                    // city and company name, city only, or neither. A row with RaisonSoc but no
                    // Villes_Libelle falls to the last form and loses the company name.
                    if(ListActivite.getObject("Villes_Libelle")!=null && ListActivite.getObject("RaisonSoc")!=null) {
                        EA = new EventActivite("", DateDeb, DateFin, ListActivite.getInt("IdActivite"), ListActivite.getString("Villes_Libelle"), ListActivite.getString("RaisonSoc"), ListActivite.getString("LibelleTypeActivite"));
                    }else if(ListActivite.getObject("Villes_Libelle")!=null) {
                        EA = new EventActivite("", DateDeb, DateFin, ListActivite.getInt("IdActivite"), ListActivite.getString("Villes_Libelle"), ListActivite.getString("LibelleTypeActivite"));
                    }else {
                        EA = new EventActivite("", DateDeb, DateFin, ListActivite.getInt("IdActivite"), ListActivite.getString("LibelleTypeActivite"));
                    }

                    // Picks the shape colour from the type label, with the colour names in the
                    // trailing comments. Labels not listed keep EventActivite's default colour. A
                    // switch on a null String throws, so a row with a null LibelleTypeActivite
                    // ends in the catch below.
                    switch(ListActivite.getString("LibelleTypeActivite")) {
                        case "Trajet domicile":
                            EA.setEventColor(Color.argb(255,152,104,39)); //Marron
                            break;
                        case "Trajet inter chantier":
                            EA.setEventColor(Color.argb(255,76,166,107)); //Vert clair
                            break;
                        case "SAV":
                            EA.setEventColor(Color.argb(255,51,102,204)); //Bleu
                            break;
                        case "Pause":
                            EA.setEventColor(Color.argb(255,153,0,51)); //Bordeaux
                            break;
                        case "Cablâge - Installation":
                            EA.setEventColor(Color.argb(255,86,115,154)); //Bleu clair
                            break;
                        case "Mise en service":
                            EA.setEventColor(Color.argb(255,76,166,107)); //Vert clair
                            break;
                        case "Formation client":
                            EA.setEventColor(Color.argb(255,153,0,51)); //Bordeaux
                            break;
                        case "Finalisation":
                            EA.setEventColor(Color.argb(255,177,169,23)); //Jaune
                            break;
                        case "Autre":
                            EA.setEventColor(Color.argb(255,126,81,161)); //Violet
                            break;
                        case "Prévisite":
                            EA.setEventColor(Color.argb(255,198,126,10)); //Orange
                            break;
                        case "CSAV":
                            EA.setEventColor(Color.argb(255,51,102,204)); //Bleu
                            break;
                        case "Reste à l'hôtel":
                            EA.setEventColor(Color.argb(255,65,117,226)); //Bleu
                            break;
                        case "Visite client":
                            EA.setEventColor(Color.argb(255,198,126,10)); //Orange
                            break;
                        case "Lancement chantier":
                            EA.setEventColor(Color.argb(255,125,160,21)); //Vert
                            break;
                        case "Administratif bureau":
                            EA.setEventColor(Color.argb(255,115,123,125)); //Gris bleu
                            break;
                        case "Audit client":
                            EA.setEventColor(Color.argb(255,179,17,17)); //Rouge
                            break;
                        case "Audit":
                            EA.setEventColor(Color.argb(255,179,17,17)); //Rouge
                            break;
                        case "Hotline":
                            EA.setEventColor(Color.argb(255,18,126,88)); //Vert foncé
                            break;
                        case "Test produit":
                            EA.setEventColor(Color.argb(255,131,45,206)); //Violet
                            break;
                        case "Participation formation":
                            EA.setEventColor(Color.argb(255,127,124,129)); //Gris
                            break;
                        case "Formation interne":
                            EA.setEventColor(Color.argb(255,153,0,51)); //Bordeaux
                            break;
                        case "Accompagnement commercial":
                            EA.setEventColor(Color.argb(255,140,168,15)); //Vert
                            break;
                        case "Suivi de chantier":
                            EA.setEventColor(Color.argb(255,144,105,80)); //Marron
                            break;

                    }

                    // Missing foreign keys become -1. SaisieActivite receives these values as
                    // extras, and -1 is the same value the Add button sends for a new activity
                    // with no site, brand or city.
                    if(ListActivite.getObject("IdChantier")!=null) {
                        EA.setIdChantier(ListActivite.getInt("IdChantier"));
                    }else {
                        EA.setIdChantier(-1);
                    }
                    if(ListActivite.getObject("IdEnseigne")!=null) {
                        EA.setIdEnseigne(ListActivite.getInt("IdEnseigne"));
                    }else {
                        EA.setIdEnseigne(-1);
                    }
                    if(ListActivite.getObject("VilleID")!=null) {
                        EA.setVilleID(ListActivite.getInt("VilleID"));
                    }else {
                        EA.setVilleID(-1);
                    }
                    // When Commentaires is null the field keeps its default. The day list turns a
                    // null into an empty string before building each Activite.
                    if(ListActivite.getObject("Commentaires")!=null) {
                        EA.Commentaires = ListActivite.getString("Commentaires");
                    }
                    if(ListActivite.getObject("IdTypeActivite")!=null) {
                        EA.setIdTypeActivite(ListActivite.getInt("IdTypeActivite"));
                    }else {
                        EA.setIdTypeActivite(-1);
                    }
                    // A missing status is treated as 1. The hour totals only count statuses 1 and
                    // 2, so a null status is counted.
                    if(ListActivite.getObject("IdStatutActivite")!=null) {
                        EA.StatutActivite = ListActivite.getInt("IdStatutActivite");
                    }else {
                        EA.StatutActivite = 1;
                    }
                    events.add(EA);
                }else{
                    // Absence branch: the dates are parsed the same way, but places are fixed at
                    // -1 and there is no per-label colour.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    DateDeb = simpleDateFormat.parse(ListActivite.getString("DateDebutActivite").replace('-', '/'));
                    DateFin = simpleDateFormat.parse(ListActivite.getString("DateFinActivite").replace('-', '/'));

                    EventActivite EA;
                    // Absences get IdActivite -1 and the label Absence. SelectionActivite only
                    // opens rows with an id above -1, so absences can never be opened for editing.
                    EA = new EventActivite("", DateDeb, DateFin, -1, "Absence");
                    EA.setIdChantier(-1);

                    EA.setIdEnseigne(-1);
                    EA.setVilleID(-1);

                    if(ListActivite.getObject("Commentaires")!=null) {
                        EA.Commentaires = ListActivite.getString("Commentaires");
                    }
                    if(ListActivite.getObject("IdTypeActivite")!=null) {
                        EA.setIdTypeActivite(ListActivite.getInt("IdTypeActivite"));
                    }else {
                        EA.setIdTypeActivite(-1);
                    }

                    // Because of the +100 offset in the query, any absence type above 0 lands here
                    // and gets the violet colour. A null type gives -1 and keeps the default
                    // colour.
                    if(EA.getIdTypeActivite()>100) {
                        EA.setEventColor(Color.argb(255,151,16,151)); //Violet
                    }

                    // Absences always get status 1. The hour totals still skip most absences,
                    // because for types above 100 only 107 and 112 are summed.
                    EA.StatutActivite = 1;
                    events.add(EA);
                }

            }

            // The events are handed to the calendar adapter first, then a renderer that draws each
            // event as a coloured shape is attached. onCreate repeats this at its end after the
            // day list is built.
            _Calendrier.getEventAdapter().setEvents(events);

            EventRenderer renderer = new EventRenderer(this);
            renderer.setEventRenderMode(EventRenderMode.Shape);
            _Calendrier.getEventAdapter().setRenderer(renderer);
            ConnectingSQL.CloseConnection(con);
        }catch(Exception ex){
            // On failure the connection is still closed and the exception text is shown. onCreate
            // carries on, so the rest of the setup runs with whatever events were loaded before
            // the error.
            ConnectingSQL.CloseConnection(con);
            dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(ex.toString());
            dlgAlert.create().show();
        }
        // Single choice mode lets the list keep one highlighted row, which SelectionActivite and
        // Actualiser set with setSelection.
        Liste = (ListView) findViewById(R.id.ListeAppointment);
        Liste.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        //Charger les chantiers
        listClasse.ListChantier = ChargeListeChantier();
        // ChargeListeChantier and ChargeListeVille filter on the Agence extra, while
        // ChargeListeEnseigne loads every brand. Each loader opens and closes its own connection
        // and returns null if reading fails.
        listClasse.ListEnseigne = ChargeListeEnseigne();
        listClasse.ListVille = ChargeListeVille();

        BtnQuitter = (Button) findViewById(R.id.BtnQuitter);
        // Every button here uses the same pattern. Returning true on ACTION_DOWN tells Android the
        // view wants the rest of the gesture, so the matching ACTION_UP is delivered. The colour
        // or icon change gives pressed feedback.
        BtnQuitter.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isOnTouch = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isOnTouch = true;
                        v.setBackgroundColor(Color.WHITE);
                        break;
                    // On release the spinner is shown and the Activity finishes. As the last case
                    // of the switch it needs no break.
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        ProgressLoading.setVisibility(View.VISIBLE);
                        finish();
                }
                return isOnTouch;
            }
        });
        BtnAjouter = (Button) findViewById(R.id.BtnAjouter);
        BtnSigner = (Button) findViewById(R.id.BtnSigner);
        BtnSemaine = (Button) findViewById(R.id.BtnSemaine);
        // Add button: on release it opens SaisieActivite for a new activity on the selected day,
        // but only if that day's week is not signed yet.
        BtnAjouter.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isOnTouch = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isOnTouch = true;
                        v.setBackgroundResource(R.drawable.plusiconselected);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundResource(R.drawable.plusicon);
                        // Uses the first selected date. onCreate selects today and OnSelected
                        // always sets exactly one date, so the list is expected to be non-empty.
                        Date DateField = new Date(_Calendrier.getSelectedDates().get(0));

                        DateFormat df = new DateFormat();
                        con = ConnectingSQL.GetConnection(Parent);
                        // Three separate lookups find the row of Calendrier_Technique whose
                        // Jour_Debut to Jour_Fin range contains the date, and take its year, month
                        // and week. The same trio is repeated in every method that needs the week.
                        // toString on each result assumes the date falls inside some range.
                        String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Parent).toString();
                        String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Parent).toString();
                        String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Parent).toString();
                        // A CraHebdo row for this user, week, year and month means the week is
                        // signed. Mois is compared as quoted text, while Semaine and Annee are
                        // pasted as numbers. A null result means no signature row.
                        Object SemaineSigne = ConnectingSQL.UneRow("SELECT [DateModifUser] FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'", con, Parent);
                        ConnectingSQL.CloseConnection(con);
                        // For a signed week the button does nothing and shows no message.
                        if (SemaineSigne == null) {
                            ProgressLoading.setVisibility(View.VISIBLE);

                            in = new Intent(getApplicationContext(), SaisieActivite.class);
                            in.putExtra("Nom", extras.getString("Nom"));
                            in.putExtra("UserID", extras.getString("UserID"));
                            in.putExtra("Prenom", extras.getString("Prenom"));
                            in.putExtra("Fonction", extras.getString("Fonction"));
                            in.putExtra("Agence", extras.getString("Agence"));
                            in.putExtra("VilleID", -1);
                            in.putExtra("IdChantier", -1);
                            in.putExtra("IdEnseigne", -1);
                            Date DateField1 = new Date(_Calendrier.getSelectedDates().get(0));
                            df = new DateFormat();
                            // A new activity defaults to a quarter hour at midnight of the
                            // selected day, in the same dd-MM-yyyy HH:mm form that existing
                            // activities are sent with.
                            in.putExtra("DateDebut", df.format("dd-MM-yyyy 00:00", DateField1).toString());
                            in.putExtra("DateFin", df.format("dd-MM-yyyy 00:15", DateField1).toString());
                            Bundle b = new Bundle();
                            // ListeClasse gives the entry screen its site, brand and city lists.
                            // LieeChantier true with NonAssociee false is the same pair sent for
                            // editing site-linked activities, and Modification false marks a
                            // creation.
                            b.putParcelable("ListeClasse", listClasse);
                            in.putExtra("NonAssociee", false);
                            in.putExtra("LieeChantier", true);
                            in.putExtras(b);
                            in.putExtra("Modification", false);
                            startActivity(in);
                        }
                        break;
                    }
                }
                return isOnTouch;
            }

        });

        // Sign button: pressing shows the signing label and the spinner. On release it runs
        // SignerActivite, whose finally block hides both again.
        BtnSigner.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            public boolean onTouch(View v, MotionEvent event) {
                boolean isOnTouch = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isOnTouch = true;
                        v.setBackgroundResource(R.drawable.checkiconselected);
                        LSignature.setVisibility(View.VISIBLE);
                        ProgressLoading.setVisibility(View.VISIBLE);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundResource(R.drawable.checkicon);
                        // With no break after the call, control simply leaves the switch. The
                        // method returns false on release, which is fine because the gesture is
                        // over.
                        SignerActivite();
                    }
                }
                return isOnTouch;
            }
        });

        // Week button: on release it puts the calendar back into week display mode.
        BtnSemaine.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean isOnTouch = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isOnTouch = true;
                        v.setBackgroundColor(Color.GRAY);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.setBackgroundColor(Color.TRANSPARENT);
                        _Calendrier.setDisplayMode(CalendarDisplayMode.Week);
                    }
                }
                return isOnTouch;
            }
        });

        // Tapping a day cell routes to OnSelected, which makes that cell the only selection and
        // rebuilds the day list from events.
        _Calendrier.setOnCellClickListener(new RadCalendarView.OnCellClickListener() {
            @Override
            public void onCellClick(CalendarCell cell) {
                OnSelected(cell, _Calendrier);
            }
        });

        Liste.setClickable(true);

        // Today is made the single selected date so that the week lookups below, and later
        // getSelectedDates().get(0), have a value.
        Date DateField = new Date();
        long dateLong = new Date().getTime();
        ArrayList<Long> DateJour = new ArrayList<Long>();


        DateJour.add(dateLong);
        _Calendrier.setSelectedDates(DateJour);

        DateFormat df = new DateFormat();

        con = ConnectingSQL.GetConnection(this);
        // Week lookups for today. The label set right after is a placeholder, replaced by the full
        // label with hours once the totals below succeed.
        String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", dateLong) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();
        String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", dateLong) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();
        String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", dateLong) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();

        LSemaine.setText(Annee + " - S" + NumSemaine);

        try
        {
            ListAct = new ArrayList<Activite>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // A format-then-parse round trip through yyyy/MM/dd drops the time of day. For
            // example, a Date at 14:37 becomes midnight of the same day, so the day window below
            // starts at 00:00.
            DateField = simpleDateFormat.parse(simpleDateFormat.format(DateField));
            // The week bounds come back as date strings with dashes. After the swap to slashes
            // they parse to midnight of Jour_Debut and midnight of Jour_Fin.
            Date DateDebSem = simpleDateFormat.parse(ConnectingSQL.UneRow("SELECT Jour_Debut FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString().replace('-', '/'));
            Date DateFinSem = simpleDateFormat.parse(ConnectingSQL.UneRow("SELECT Jour_Fin FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString().replace('-', '/'));
            long  NbHeureSem = 0;
            // One pass over events does two jobs: it builds today's list from events starting that
            // day, and it adds up the counted minutes of events starting within the technical
            // week.
            for(int i = 0; i < events.size();i++) {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(DateField);
                calendar2.add(Calendar.DATE, 1);
                EventActivite ea = (EventActivite)events.get(i);
                // Day window from midnight inclusive to midnight plus one calendar day exclusive.
                // An event that starts the day before and runs past midnight is not listed.
                if (events.get(i).getStartDate() >= DateField.getTime() && events.get(i).getStartDate() < calendar2.getTimeInMillis())
                {
                    // Activite holds its dates as dd-MM-yyyy HH:mm strings. SelectionActivite
                    // forwards these strings unchanged as DateDebut and DateFin.
                    simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Activite act = new Activite(ea.getIdActivite(),simpleDateFormat.format(ea.getStartDate()), simpleDateFormat.format(ea.getEndDate()), ea.getTypeActivite(), ea.getVilles(), false, this);
                    act.setIdChantier(ea.getIdChantier());
                    act.setIdEnseigne(ea.getIdEnseigne());
                    act.setVilleID(ea.getVilleID());
                    if(ea.getRaisonSoc()!=null){
                        act.setRaisonSociale(ea.getRaisonSoc());
                    }else {
                        act.setRaisonSociale("");
                    }
                    if(ea.Commentaires!=null){
                        act.setCommentaires(ea.Commentaires);
                    }else {
                        act.setCommentaires("");
                    }
                    ListAct.add(act);
                }
                // Week window from midnight of Jour_Debut to midnight of Jour_Fin. Because the
                // upper bound is exclusive, events starting on the Jour_Fin day itself fall
                // outside this total.
                if(events.get(i).getStartDate() >= DateDebSem.getTime() && events.get(i).getStartDate() < DateFinSem.getTime())
                {
                    // Counted types are 2, 3, 6 to 12, 14 to 24, and anything above 100
                    // (absences). Types 0, 1, 4, 5, 13 and 25 to 100 never add hours. The range
                    // test repeats the enclosing one and does not change the result.
                    if(events.get(i).getStartDate()>=DateDebSem.getTime() && events.get(i).getStartDate()<DateFinSem.getTime() && (ea.getIdTypeActivite() == 2 || ea.getIdTypeActivite() ==3 || ea.getIdTypeActivite()>100 || ea.getIdTypeActivite() == 6 || ea.getIdTypeActivite() == 7 || ea.getIdTypeActivite() == 8 || ea.getIdTypeActivite() == 9 || ea.getIdTypeActivite() == 11 || ea.getIdTypeActivite() == 12 || ea.getIdTypeActivite() == 15 || ea.getIdTypeActivite() == 16 || ea.getIdTypeActivite() == 17 || ea.getIdTypeActivite() == 18 || ea.getIdTypeActivite() == 19 || ea.getIdTypeActivite() == 20 || ea.getIdTypeActivite() == 21 || ea.getIdTypeActivite() == 22 || ea.getIdTypeActivite() == 23 || ea.getIdTypeActivite() == 14 || ea.getIdTypeActivite() == 11 || ea.getIdTypeActivite() == 10 || ea.getIdTypeActivite() == 24))
                    {
                        // Among absences only types 107 and 112 are summed. Activities need status
                        // 1 or 2. Durations are added in whole minutes by integer division, so
                        // 08:00 to 12:30 adds 16200000 / 60000 = 270.
                        if (ea.getIdTypeActivite() > 100) {
                            if (ea.getIdTypeActivite() == 107 || ea.getIdTypeActivite() == 112) {
                                NbHeureSem += (ea.getEndDate() - ea.getStartDate()) / 60000;
                            }
                        } else if(ea.StatutActivite == 1 || ea.StatutActivite == 2){
                            NbHeureSem += (ea.getEndDate() - ea.getStartDate()) / 60000;
                        }
                    }
                }
            }
            // Long division truncates to whole hours. A total of 470 minutes shows as 7h here,
            // while SignerActivite, which divides a float, computes 7.83 for the same minutes.
            NbHeureSem = NbHeureSem/60;
            ActiviteAdapter adapter = new ActiviteAdapter(this, ListAct);
            Liste.setAdapter(adapter);
            LSemaine.setText(Mois + " - " + Annee + " (S" + NumSemaine + ") - " + NbHeureSem + "h");
            // When the week is signed, the label gets the signing time appended. SQL Server
            // CONVERT style 103 gives dd/mm/yyyy, and style 108 cut to five characters gives
            // hh:mi.
            Object SemaineSigneC = ConnectingSQL.UneRow("SELECT [DateModifUser] FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent);
            if(SemaineSigneC != null){
                LSemaine.setText(LSemaine.getText() + " Signé le " + ConnectingSQL.UneRow("SELECT CONVERT(VARCHAR(10),[DateModifUser],103) + ' ' + CONVERT(VARCHAR(5),[DateModifUser],108) FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent).toString());
            }
        }
        catch(Exception ex)
        {
            dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(ex.toString());
            dlgAlert.create().show();
        }

        // Clearing the events before setting the same list again makes the calendar adapter take
        // the list as new, so the day cells are redrawn with the current events.
        _Calendrier.getEventAdapter().setEvents(null);
        _Calendrier.getEventAdapter().setEvents(events);

        EventRenderer renderer = new EventRenderer(Parent);
        renderer.setEventRenderMode(EventRenderMode.Shape);
        _Calendrier.getEventAdapter().setRenderer(renderer);
        ConnectingSQL.CloseConnection(con);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calendrier, menu);
        return true;
    }

    /**
     * onResume runs right after onCreate and again each time the user comes back from
     * SaisieActivite. Actualiser therefore reloads the selected day after every edit, and the
     * spinner shown by the buttons is hidden here.
     */
    @Override
    public void onResume(){
        super.onResume();
        Actualiser();
        ProgressLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * The settings item is consumed and does nothing. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called with the tapped Activite. If the selected day's week is not signed, every row's
     * Selection and Decalage flags are cleared, the tapped row is marked, and the list is re-bound
     * and scrolled to it. SaisieActivite is opened in modification mode when the row is a real
     * activity that was not the last one opened. Nothing happens for a signed week or a null
     * argument.
     */
    public void SelectionActivite(Activite actselect){
        Date DateField = new Date(_Calendrier.getSelectedDates().get(0));
        int pos = 0;
        DateFormat df = new DateFormat();
        con = ConnectingSQL.GetConnection(Parent);
        String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, Parent).toString();
        String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, Parent).toString();
        String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, Parent).toString();
        // Same signature lookup as the Add button. The connection is closed before any list work
        // because the rest of this method does not query.
        Object SemaineSigne = ConnectingSQL.UneRow("SELECT [DateModifUser] FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent);
        ConnectingSQL.CloseConnection(con);
        if (SemaineSigne == null){
            ListAct = new ArrayList<Activite>();
            if(actselect!=null) {
                // The loop walks the current adapter's rows and resets every row before marking
                // the tapped one, so exactly one row ends up with Selection true and all Decalage
                // values go back to 0.
                for(int i = 0; i < Liste.getCount(); i++) {
                    Activite act = (Activite) Liste.getItemAtPosition(i);
                    act.Selection = false;
                    act.Decalage = 0;
                    // Reference comparison: actselect has to be the very object held by the
                    // adapter, not an equal copy.
                    if(act == actselect){
                        act.Selection = true;
                        pos = i;
                        // Ids of -1 (absences) never open. Reopening is blocked only while the id
                        // equals IdActiviteSelected, so tapping another row and then the first one
                        // again opens it again.
                        if (act.getIdActivite()>-1 && act.getIdActivite() != IdActiviteSelected) {
                            ProgressLoading.setVisibility(View.VISIBLE);

                            in = new Intent(getApplicationContext(), SaisieActivite.class);
                            in.putExtra("Nom", extras.getString("Nom"));
                            in.putExtra("UserID", extras.getString("UserID"));
                            in.putExtra("Prenom", extras.getString("Prenom"));
                            in.putExtra("Fonction", extras.getString("Fonction"));
                            in.putExtra("Agence", extras.getString("Agence"));
                            in.putExtra("LibelleTypeActivite", act.TypeActivite);
                            in.putExtra("IdActivite", act.getIdActivite());
                            in.putExtra("DateDebut",act.DateDeb);
                            in.putExtra("DateFin",act.DateFin);
                            // The extras depend on the type label and fall into three groups.
                            // Site-linked types send city, company, comments, site and brand with
                            // LieeChantier true. SAV and Prévisite send the same without a site id
                            // and with LieeChantier false. The rest send only comments and dates
                            // with NonAssociee true. Unlisted labels send only the common extras.
                            switch (act.TypeActivite) {
                                case "Trajet domicile":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Trajet inter chantier":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                // Client-linked but not site-linked: there is no IdChantier extra,
                                // and LieeChantier false tells the entry screen so.
                                case "SAV":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    Bundle b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtra("LieeChantier", false);
                                    in.putExtra("NonAssociee", false);
                                    in.putExtras(b);
                                    break;
                                case "Pause":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("DateDebut", act.DateDeb);
                                    in.putExtra("DateFin", act.DateFin);
                                    in.putExtra("NonAssociee", true);
                                    break;
                                // Site-linked group: IdChantier, IdEnseigne and VilleID carry the
                                // -1 sentinels when the database row had no value.
                                case "Cablâge - Installation":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdChantier", act.getIdChantier());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtra("NonAssociee", false);
                                    in.putExtra("LieeChantier", true);
                                    in.putExtras(b);
                                    break;
                                case "Mise en service":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdChantier", act.getIdChantier());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    in.putExtra("NonAssociee", false);
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtra("LieeChantier", true);
                                    in.putExtras(b);
                                    break;
                                case "Formation client":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdChantier", act.getIdChantier());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtras(b);
                                    in.putExtra("LieeChantier", true);
                                    in.putExtra("NonAssociee", false);
                                    break;
                                case "Finalisation":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdChantier", act.getIdChantier());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    in.putExtra("LieeChantier", true);
                                    in.putExtra("NonAssociee", false);
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtras(b);
                                    break;
                                case "Autre":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Prévisite":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtra("LieeChantier", false);
                                    in.putExtra("NonAssociee", false);
                                    in.putExtras(b);
                                    break;
                                case "CSAV":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdChantier", act.getIdChantier());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    in.putExtra("LieeChantier", true);
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtra("NonAssociee", false);
                                    in.putExtras(b);
                                    break;
                                case "Reste à l'hôtel":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("DateDebut", act.DateDeb);
                                    in.putExtra("DateFin", act.DateFin);
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Visite client":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Lancement chantier":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdChantier", act.getIdChantier());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    in.putExtra("LieeChantier", true);
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtras(b);
                                    in.putExtra("NonAssociee", false);
                                    break;
                                case "Administratif bureau":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Audit client":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdChantier", act.getIdChantier());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    in.putExtra("LieeChantier", true);
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtras(b);
                                    in.putExtra("NonAssociee", false);
                                    break;
                                case "Audit":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Hotline":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("DateDebut", act.DateDeb);
                                    in.putExtra("DateFin", act.DateFin);
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Test produit":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                // This case sets comments and dates only. No NonAssociee or
                                // LieeChantier extra is put for it.
                                case "Participation formation":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("DateDebut", act.DateDeb);
                                    in.putExtra("DateFin", act.DateFin);
                                    break;
                                case "Formation interne":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Accompagnement commercial":
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("NonAssociee", true);
                                    break;
                                case "Suivi de chantier":
                                    in.putExtra("VilleID", act.getVilleID());
                                    in.putExtra("RaisonSociale", act.getRaisonSociale());
                                    in.putExtra("Commentaires", act.getCommentaires());
                                    in.putExtra("IdChantier", act.getIdChantier());
                                    in.putExtra("IdEnseigne", act.getIdEnseigne());
                                    in.putExtra("LieeChantier", true);
                                    b = new Bundle();
                                    b.putParcelable("ListeClasse", listClasse);
                                    in.putExtras(b);
                                    in.putExtra("NonAssociee", false);
                                    break;
                            }
                            // Modification true marks an edit of an existing IdActivite. The id is
                            // stored after startActivity, so the guard above ignores further taps
                            // on the same row.
                            in.putExtra("Modification", true);
                            startActivity(in);
                            IdActiviteSelected = act.getIdActivite();
                        }
                    }
                    // Every row, not just the tapped one, is added back, so ListAct ends up
                    // holding the same Activite objects in the same order.
                    ListAct.add(act);
                }
                // A new adapter over the rebuilt list makes the cleared and set flags visible, and
                // setSelection scrolls to the tapped row's index.
                ActiviteAdapter adapter = new ActiviteAdapter(Liste.getContext(), ListAct);
                Liste.setAdapter(adapter);
                Liste.setSelection(pos);
            }
        }
    }

    /**
     * Asks for confirmation, then on Oui deletes the first listed activity whose Decalage is 70,
     * both from the Activite table and from events, provided the week is still unsigned.
     * Afterwards Actualiser rebuilds the day. Non or a signed week changes nothing.
     */
    public void DeleteActivite(){
            AlertDialog.Builder confirmSuppDialog = new AlertDialog.Builder(Parent);
            confirmSuppDialog.setMessage("Voulez-vous supprimer cette activité?");
            confirmSuppDialog.setIcon(android.R.drawable.ic_dialog_alert);
            confirmSuppDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The signature check runs when Oui is tapped, not when the dialog opens, so
                    // it uses the selection at that moment.
                    Date DateField = new Date(_Calendrier.getSelectedDates().get(0));
                    DateFormat df = new DateFormat();
                    con = ConnectingSQL.GetConnection(Parent);
                    String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, Parent).toString();
                    String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, Parent).toString();
                    String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, Parent).toString();
                    Object SemaineSigne = ConnectingSQL.UneRow("SELECT [DateModifUser] FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent);
                    if (SemaineSigne == null) {
                        for (int i = 0; i < Liste.getCount(); i++) {
                            Activite act = (Activite) Liste.getItemAtPosition(i);
                            // A row's Decalage equal to 70 marks it as the one to delete.
                            // SelectionActivite resets every Decalage to 0, and only the first
                            // marked row is handled.
                            if (act.Decalage == 70) {
                                for (int j = 0; j < events.size(); j++) {
                                    EventActivite ea = (EventActivite) events.get(j);
                                    // The DELETE runs only if an event with the same IdActivite is
                                    // found in events. The matching event is then removed from the
                                    // list, so the calendar and totals follow without a full
                                    // reload.
                                    if (ea.getIdActivite() == act.getIdActivite()) {
                                        ConnectingSQL.MajDonnees("DELETE FROM Activite WHERE IdActivite = " + act.getIdActivite(), con, Parent);
                                        events.remove(events.get(j));
                                        break;
                                    }
                                }
                                // Leaves the outer loop after the first marked row, whether or not
                                // a matching event was found.
                                break;
                            }
                        }
                        // The connection is closed before Actualiser because Actualiser assigns
                        // con again.
                        ConnectingSQL.CloseConnection(con);
                        Actualiser();
                    }else {
                        ConnectingSQL.CloseConnection(con);
                    }
                }
            });
            confirmSuppDialog.setNegativeButton("Non", null);
            confirmSuppDialog.create().show();
    }

    /**
     * Reloads the selected day's activities from the database. It replaces same-id entries in
     * events, rebuilds the day list, recomputes the week total over all of events, restores the
     * highlight of IdActiviteSelected and refreshes the week label with the signature time. It
     * queries only VActivite, so absences stay as onCreate loaded them.
     */
    public void Actualiser() {
        ListAct = new ArrayList<Activite>();
        Date DateField = null;
        // The loop keeps the last selected date. The method relies on at least one date being
        // selected, because every query below formats DateField.
        for (int y = 0; y < _Calendrier.getSelectedDates().size(); y++) {
            DateField = new Date(_Calendrier.getSelectedDates().get(y));
        }
        DateFormat df = new DateFormat();
        con = ConnectingSQL.GetConnection(Parent);
        String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin", con, this).toString();
        String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, this).toString();
        String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();
        LSemaine.setText(Annee + " - S" + NumSemaine);

        // CONVERT style 126 turns DateDebutActivite into an ISO yyyy-MM-dd... string. Cut to ten
        // characters it matches the selected day, so only activities starting that day return, in
        // start order.
        ResultSet ListActivite = ConnectingSQL.TablesDeDonnees("SELECT IdActivite,IdStatutActivite, DateDebutActivite,  DateFinActivite,IdTypeActivite, LibelleTypeActivite, Villes_Libelle, IdChantier, IdEnseigne, VilleID, RaisonSoc, Commentaires FROM VActivite WHERE UserID = " + UserID + " AND CONVERT(VARCHAR(10),DateDebutActivite,126) = '" + df.format("yyyy-MM-dd", DateField) + "' ORDER BY DateDebutActivite", con, Parent);
        Date DateDeb, DateFin;
        int pos = -1;
        try {
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date DateDebSem = simpleDateFormat.parse(ConnectingSQL.UneRow("SELECT Jour_Debut FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, this).toString().replace('-', '/'));
            Date DateFinSem = simpleDateFormat.parse(ConnectingSQL.UneRow("SELECT Jour_Fin FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con, this).toString().replace('-', '/'));
            long  NbHeureSem = 0;
            // Row counter starting at 1, advanced for every result row. It becomes pos when the
            // row matches IdActiviteSelected, so the highlight index follows the query order, not
            // ListAct.
            int i = 1;
            while(ListActivite.next()) {
                // A row without IdActivite is skipped for events and list alike, but still
                // advances the counter.
                if(ListActivite.getObject("IdActivite")!=null)
                {
                    simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    DateDeb = simpleDateFormat.parse(ListActivite.getString("DateDebutActivite").replace('-', '/'));
                    DateFin = simpleDateFormat.parse(ListActivite.getString("DateFinActivite").replace('-', '/'));

                    EventActivite ea;
                    if(ListActivite.getObject("Villes_Libelle")!=null && ListActivite.getObject("RaisonSoc")!=null) {
                        ea = new EventActivite("", DateDeb, DateFin, ListActivite.getInt("IdActivite"), ListActivite.getString("Villes_Libelle"), ListActivite.getString("RaisonSoc"), ListActivite.getString("LibelleTypeActivite"));
                    }else if(ListActivite.getObject("Villes_Libelle")!=null) {
                        ea = new EventActivite("", DateDeb, DateFin, ListActivite.getInt("IdActivite"), ListActivite.getString("Villes_Libelle"), ListActivite.getString("LibelleTypeActivite"));
                    }else {
                        ea = new EventActivite("", DateDeb, DateFin, ListActivite.getInt("IdActivite"), ListActivite.getString("LibelleTypeActivite"));
                    }

                    switch(ListActivite.getString("LibelleTypeActivite")) {
                        case "Trajet domicile":
                            ea.setEventColor(Color.argb(255,152,104,39)); //Marron
                            break;
                        case "Trajet inter chantier":
                            ea.setEventColor(Color.argb(255,76,166,107)); //Vert clair
                            break;
                        case "SAV":
                            ea.setEventColor(Color.argb(255,51,102,204)); //Bleu
                            break;
                        case "Pause":
                            ea.setEventColor(Color.argb(255,153,0,51)); //Bordeaux
                            break;
                        case "Cablâge - Installation":
                            ea.setEventColor(Color.argb(255,86,115,154)); //Bleu clair
                            break;
                        case "Mise en service":
                            ea.setEventColor(Color.argb(255,76,166,107)); //Vert clair
                            break;
                        case "Formation client":
                            ea.setEventColor(Color.argb(255,153,0,51)); //Bordeaux
                            break;
                        case "Finalisation":
                            ea.setEventColor(Color.argb(255,177,169,23)); //Jaune
                            break;
                        case "Autre":
                            ea.setEventColor(Color.argb(255,126,81,161)); //Violet
                            break;
                        case "Prévisite":
                            ea.setEventColor(Color.argb(255,198,126,10)); //Orange
                            break;
                        case "CSAV":
                            ea.setEventColor(Color.argb(255,51,102,204)); //Bleu
                            break;
                        case "Reste à l'hôtel":
                            ea.setEventColor(Color.argb(255,65,117,226)); //Bleu
                            break;
                        case "Visite client":
                            ea.setEventColor(Color.argb(255,198,126,10)); //Orange
                            break;
                        case "Lancement chantier":
                            ea.setEventColor(Color.argb(255,125,160,21)); //Vert
                            break;
                        case "Administratif bureau":
                            ea.setEventColor(Color.argb(255,115,123,125)); //Gris bleu
                            break;
                        case "Audit client":
                            ea.setEventColor(Color.argb(255,179,17,17)); //Rouge
                            break;
                        case "Audit":
                            ea.setEventColor(Color.argb(255,179,17,17)); //Rouge
                            break;
                        case "Hotline":
                            ea.setEventColor(Color.argb(255,18,126,88)); //Vert foncé
                            break;
                        case "Test produit":
                            ea.setEventColor(Color.argb(255,131,45,206)); //Violet
                            break;
                        case "Participation formation":
                            ea.setEventColor(Color.argb(255,127,124,129)); //Gris
                            break;
                        case "Formation interne":
                            ea.setEventColor(Color.argb(255,153,0,51)); //Bordeaux
                            break;
                        case "Accompagnement commercial":
                            ea.setEventColor(Color.argb(255,140,168,15)); //Vert
                            break;
                        case "Suivi de chantier":
                            ea.setEventColor(Color.argb(255,144,105,80)); //Marron
                            break;

                    }

                    if(ListActivite.getObject("IdChantier")!=null) {
                        ea.setIdChantier(ListActivite.getInt("IdChantier"));
                    }else {
                        ea.setIdChantier(-1);
                    }
                    if(ListActivite.getObject("IdEnseigne")!=null) {
                        ea.setIdEnseigne(ListActivite.getInt("IdEnseigne"));
                    }else {
                        ea.setIdEnseigne(-1);
                    }
                    if(ListActivite.getObject("VilleID")!=null) {
                        ea.setVilleID(ListActivite.getInt("VilleID"));
                    }else {
                        ea.setVilleID(-1);
                    }
                    if(ListActivite.getObject("Commentaires")!=null) {
                        ea.Commentaires = ListActivite.getString("Commentaires");
                    }
                    if(ListActivite.getObject("IdTypeActivite")!=null) {
                        ea.setIdTypeActivite(ListActivite.getInt("IdTypeActivite"));
                    }else {
                        ea.setIdTypeActivite(-1);
                    }
                    if(ListActivite.getObject("IdStatutActivite")!=null) {
                        ea.StatutActivite = ListActivite.getInt("IdStatutActivite");
                    }else {
                        ea.StatutActivite = 1;
                    }

                    // Any event with the same IdActivite is removed before the fresh one is added.
                    // An edited activity therefore appears once, with its new dates, type and
                    // places.
                    for (int j = 0; j < events.size(); j++) {
                        EventActivite e = (EventActivite) events.get(j);
                        if (e.getIdActivite() == ea.getIdActivite()) {
                            events.remove(events.get(j));
                            break;
                        }
                    }
                    events.add(ea);

                    simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Activite act = new Activite(ea.getIdActivite(), simpleDateFormat.format(ea.getStartDate()), simpleDateFormat.format(ea.getEndDate()), ea.getTypeActivite(), ea.getVilles(), false, this);
                    act.setIdChantier(ea.getIdChantier());
                    act.setIdEnseigne(ea.getIdEnseigne());
                    act.setVilleID(ea.getVilleID());
                    if (ea.getRaisonSoc() != null) {
                        act.setRaisonSociale(ea.getRaisonSoc());
                    } else {
                        act.setRaisonSociale("");
                    }
                    if (ea.Commentaires != null) {
                        act.setCommentaires(ea.Commentaires);
                    } else {
                        act.setCommentaires("");
                    }
                    // Keeps the last opened activity highlighted after the reload. Every other row
                    // has Selection cleared.
                    if (IdActiviteSelected == act.getIdActivite()) {
                        act.Selection = true;
                        pos = i;
                    }else {
                        act.Selection = false;
                    }

                    // Guards against the same IdActivite appearing twice in the day list. The
                    // later row replaces the earlier one and moves to the end.
                    for (int j = 0; j < ListAct.size(); j++) {
                        Activite a = ListAct.get(j);
                        if (ea.getIdActivite() == a.getIdActivite()) {
                            ListAct.remove(j);
                            break;
                        }
                    }
                    ListAct.add(act);
                }
                i++;
            }

            // Setting null and then the same list makes the calendar treat the changed events as
            // new data. A fresh shape renderer is attached as in onCreate.
            _Calendrier.getEventAdapter().setEvents(null);
            _Calendrier.getEventAdapter().setEvents(events);

            EventRenderer renderer = new EventRenderer(Parent);
            renderer.setEventRenderMode(EventRenderMode.Shape);
            _Calendrier.getEventAdapter().setRenderer(renderer);
            // The week total is recomputed over every event, including absences and other days
            // from the onCreate load, with the same type, range and status rules as onCreate.
            for (i = 0; i < events.size();i++) {
                EventActivite EA = (EventActivite)events.get(i);
                if (events.get(i).getStartDate() >= DateDebSem.getTime() && events.get(i).getStartDate() < DateFinSem.getTime()) {
                    if (events.get(i).getStartDate() >= DateDebSem.getTime() && events.get(i).getStartDate() < DateFinSem.getTime() && (EA.getIdTypeActivite() == 2 || EA.getIdTypeActivite() == 3 || EA.getIdTypeActivite() > 100 || EA.getIdTypeActivite() == 6 || EA.getIdTypeActivite() == 7 || EA.getIdTypeActivite() == 8 || EA.getIdTypeActivite() == 9 || EA.getIdTypeActivite() == 11 || EA.getIdTypeActivite() == 12 || EA.getIdTypeActivite() == 15 || EA.getIdTypeActivite() == 16 || EA.getIdTypeActivite() == 17 || EA.getIdTypeActivite() == 18 || EA.getIdTypeActivite() == 19 || EA.getIdTypeActivite() == 20 || EA.getIdTypeActivite() == 21 || EA.getIdTypeActivite() == 22 || EA.getIdTypeActivite() == 23 || EA.getIdTypeActivite() == 14 || EA.getIdTypeActivite() == 11 || EA.getIdTypeActivite() == 10 || EA.getIdTypeActivite() == 24)) {
                        if (EA.getIdTypeActivite() > 100) {
                            if (EA.getIdTypeActivite() == 107 || EA.getIdTypeActivite() == 112) {
                                NbHeureSem += (EA.getEndDate() - EA.getStartDate()) / 60000;
                            }
                        } else if(EA.StatutActivite == 1 || EA.StatutActivite == 2){
                            NbHeureSem += (EA.getEndDate() - EA.getStartDate()) / 60000;
                        }
                    }
                }
            }

            NbHeureSem = NbHeureSem/60;
            ActiviteAdapter adapter = new ActiviteAdapter(this, ListAct);
            // Detaching the old adapter first makes the list drop all its views before binding the
            // new ActiviteAdapter.
            Liste.setAdapter(null);
            Liste.setAdapter(adapter);
            LSemaine.setText(Mois + " - " + Annee + " (S" + NumSemaine + ") - " + NbHeureSem + "h");

            // pos stays -1 when IdActiviteSelected is not among today's rows, and then no scroll
            // is done.
            if(pos > -1){
                Liste.setSelection(pos);
            }

            Object SemaineSigneC = ConnectingSQL.UneRow("SELECT [DateModifUser] FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent);
            if(SemaineSigneC != null){
                LSemaine.setText(LSemaine.getText() + " Signé le " + ConnectingSQL.UneRow("SELECT CONVERT(VARCHAR(10),[DateModifUser],103) + ' ' + CONVERT(VARCHAR(5),[DateModifUser],108) FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent).toString());
            }
            ConnectingSQL.CloseConnection(con);
        } catch (Exception ex) {
            ex.printStackTrace();
            ConnectingSQL.CloseConnection(con);
            dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(ex.toString());
            dlgAlert.create().show();
        }
    }

    /**
     * Handles a tapped day. The tapped date becomes the only selection, the week label is looked
     * up, and today's list and the week total are rebuilt from events alone, without querying
     * activities again. The calendar view is passed in and cast back to RadCalendarView.
     */
    public void OnSelected(CalendarCell cell,View view) {

        RadCalendarView c = (RadCalendarView) view;
        ArrayList<Long> DateJour = new ArrayList<Long>();

        // Replacing the selection with a one-element list keeps single selection, which the get(0)
        // calls elsewhere rely on.
        DateJour.add(cell.getDate());
        c.setSelectedDates(DateJour);
        Date DateField = new Date(c.getSelectedDates().get(0));

        DateFormat df = new DateFormat();

        con = ConnectingSQL.GetConnection(this);
        String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();
        String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();
        String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();

        LSemaine.setText(Annee + " - S" + NumSemaine);
        try
        {
            ListAct = new ArrayList<Activite>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date DateDebSem = simpleDateFormat.parse(ConnectingSQL.UneRow("SELECT Jour_Debut FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString().replace('-', '/'));
            Date DateFinSem = simpleDateFormat.parse(ConnectingSQL.UneRow("SELECT Jour_Fin FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", DateField) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString().replace('-', '/'));
            long  NbHeureSem = 0;
            // Same two-purpose pass as in onCreate: list the events starting within one day of the
            // tapped date, and total the counted minutes within the technical week.
            for(int i = 0; i < events.size();i++) {
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(DateField);
                calendar2.add(Calendar.DATE, 1);
                EventActivite ea = (EventActivite)events.get(i);
                // The window starts at the tapped cell's own date value, not at a midnight
                // computed here, and spans one calendar day from it.
                if (events.get(i).getStartDate() >= DateField.getTime() && events.get(i).getStartDate() < calendar2.getTimeInMillis())
                {
                    simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Activite act = new Activite(ea.getIdActivite(),simpleDateFormat.format(ea.getStartDate()), simpleDateFormat.format(ea.getEndDate()), ea.getTypeActivite(), ea.getVilles(), false, this);
                    act.setIdChantier(ea.getIdChantier());
                    act.setIdEnseigne(ea.getIdEnseigne());
                    act.setVilleID(ea.getVilleID());
                    if(ea.getRaisonSoc()!=null){
                        act.setRaisonSociale(ea.getRaisonSoc());
                    }else {
                        act.setRaisonSociale("");
                    }
                    if(ea.Commentaires!=null){
                        act.setCommentaires(ea.Commentaires);
                    }else {
                        act.setCommentaires("");
                    }
                    ListAct.add(act);
                }
                if(events.get(i).getStartDate() >= DateDebSem.getTime() && events.get(i).getStartDate() < DateFinSem.getTime())
                {
                    if(events.get(i).getStartDate()>=DateDebSem.getTime() && events.get(i).getStartDate()<DateFinSem.getTime() && (ea.getIdTypeActivite() == 2 || ea.getIdTypeActivite() ==3 || ea.getIdTypeActivite()>100 || ea.getIdTypeActivite() == 6 || ea.getIdTypeActivite() == 7 || ea.getIdTypeActivite() == 8 || ea.getIdTypeActivite() == 9 || ea.getIdTypeActivite() == 11 || ea.getIdTypeActivite() == 12 || ea.getIdTypeActivite() == 15 || ea.getIdTypeActivite() == 16 || ea.getIdTypeActivite() == 17 || ea.getIdTypeActivite() == 18 || ea.getIdTypeActivite() == 19 || ea.getIdTypeActivite() == 20 || ea.getIdTypeActivite() == 21 || ea.getIdTypeActivite() == 22 || ea.getIdTypeActivite() == 23 || ea.getIdTypeActivite() == 14 || ea.getIdTypeActivite() == 11 || ea.getIdTypeActivite() == 10 || ea.getIdTypeActivite() == 24))
                    {
                        if (ea.getIdTypeActivite() > 100) {
                            if (ea.getIdTypeActivite() == 107 || ea.getIdTypeActivite() == 112) {
                                NbHeureSem += (ea.getEndDate() - ea.getStartDate()) / 60000;
                            }
                        } else if(ea.StatutActivite == 1 || ea.StatutActivite == 2){
                            NbHeureSem += (ea.getEndDate() - ea.getStartDate()) / 60000;
                        }
                    }
                }
            }
            // Truncates to whole hours, just as onCreate and Actualiser do.
            NbHeureSem = NbHeureSem/60;
            ActiviteAdapter adapter = new ActiviteAdapter(this, ListAct);
            Liste.setAdapter(adapter);
            LSemaine.setText(Mois + " - " + Annee + " (S" + NumSemaine + ") - " + NbHeureSem + "h");
            Object SemaineSigneC = ConnectingSQL.UneRow("SELECT [DateModifUser] FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent);
            if(SemaineSigneC != null){
                LSemaine.setText(LSemaine.getText() + " Signé le " + ConnectingSQL.UneRow("SELECT CONVERT(VARCHAR(10),[DateModifUser],103) + ' ' + CONVERT(VARCHAR(5),[DateModifUser],108) FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent).toString());
            }
        }
        catch(Exception ex)
        {
            dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(ex.toString());
            dlgAlert.create().show();
        }
        // Closed after the try so the connection is released whether the week totals succeed or
        // fail.
        ConnectingSQL.CloseConnection(con);
    }

    /**
     * Loads the sites of the user's Agence whose state is one of the listed labels, ordered by
     * agency then order number. VilleID and IdEnseigne are set on each Chantier after
     * construction.
     */
    private ArrayList<Chantier> ChargeListeChantier() {
        con = ConnectingSQL.GetConnection(this);
        ResultSet ListChantier = ConnectingSQL.TablesDeDonnees("SELECT * FROM VChantier WHERE S_LibelleEtat_Chantier in ('A planifier','Planifié','En cours','Reste finalisation', 'Clôturé', 'Clôturé non fini', 'Travaux finis') AND Agence = '" + extras.getString("Agence") + "' ORDER BY Agence,NoBC", con, this);
        ArrayList<Chantier> listChantier = null;
        try {
            listChantier = new ArrayList<Chantier>();
            while(ListChantier.next()){
                Chantier c = new Chantier(ListChantier.getInt("IdChantier"),ListChantier.getString("NoBC"),ListChantier.getString("Agence"),ListChantier.getString("NoClient"),ListChantier.getString("RaisonSociale"),ListChantier.getString("Enseigne_Libelle"),ListChantier.getString("Villes_Libelle"),ListChantier.getString("Departement"));
                c.VilleID = ListChantier.getInt("VilleID");
                c.IdEnseigne = ListChantier.getInt("IdEnseigne");
                listChantier.add(c);
            }
        } catch (Exception e) {
            dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(e.toString());
            dlgAlert.create().show();
            // On any read error an alert shows the message and null is returned in place of a
            // partial list.
            listChantier = null;
        }
        ConnectingSQL.CloseConnection(con);
        return listChantier;
    }

    /**
     * Loads every brand with no agency filter, ordered by company type, group and brand label. It
     * returns null on error.
     */
    private ArrayList<Enseigne> ChargeListeEnseigne() {
        con = ConnectingSQL.GetConnection(this);
        ResultSet ListEnseigne = ConnectingSQL.TablesDeDonnees("SELECT * FROM VEnseigne ORDER BY Typesociete_Libelle, Groupement_Libelle, Enseigne_Libelle", con, this);
        ArrayList<Enseigne> listEnseigne = null;
        try {
            listEnseigne = new ArrayList<Enseigne>();
            while(ListEnseigne.next()){
                Enseigne c = new Enseigne(ListEnseigne.getInt("IdEnseigne"),ListEnseigne.getString("Typesociete_Libelle"),ListEnseigne.getString("Groupement_Libelle"),ListEnseigne.getString("Enseigne_Libelle"));
                listEnseigne.add(c);
            }
        } catch (Exception e) {
            dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(e.toString());
            dlgAlert.create().show();
            listEnseigne = null;
        }
        ConnectingSQL.CloseConnection(con);
        return listEnseigne;
    }

    /**
     * Loads the cities linked to the user's Agence, ordered by department then city name. It
     * returns null on error.
     */
    private ArrayList<Ville> ChargeListeVille() {
        con = ConnectingSQL.GetConnection(this);
        ResultSet ListVille = ConnectingSQL.TablesDeDonnees("SELECT * FROM [VAgenceVille] WHERE Agence = '" + extras.getString("Agence") +"' ORDER BY Departement,Villes_Libelle", con, this);
        ArrayList<Ville> listVille = null;
        try {
            listVille = new ArrayList<Ville>();
            while(ListVille.next()){
                Ville c = new Ville(ListVille.getInt("VilleID"),ListVille.getString("Departement"),ListVille.getString("Villes_Libelle"));
                listVille.add(c);
            }
        } catch (Exception e) {
            dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(e.toString());
            dlgAlert.create().show();
            listVille = null;
        }
        ConnectingSQL.CloseConnection(con);
        return listVille;
    }

    /**
     * Validates the selected day's technical week, then records the signature. It sums the counted
     * hours, checks an 11 hour break between work periods, checks a daily limit, and applies a 39
     * or 47 hour weekly cap. A CraHebdo row is inserted only if none exists yet. A failed check
     * shows one alert and stops. The finally block always closes the connection, reloads the day
     * and hides the signing feedback, early returns included.
     */
    private void SignerActivite(){
        Date dateA = new Date(_Calendrier.getSelectedDates().get(0));
        DateFormat df = new DateFormat();
        con = ConnectingSQL.GetConnection(this);
        String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", dateA) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();
        String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", dateA) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();
        String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", dateA) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString();
        // Holds Jour_Fin minus two days for the weekly cap check near the end of the method.
        Calendar cal = Calendar.getInstance();
        try
        {
            ListAct = new ArrayList<Activite>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Date DateDebSem = simpleDateFormat.parse(ConnectingSQL.UneRow("SELECT Jour_Debut FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", dateA) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString().replace('-', '/'));
            Date DateFinSem = simpleDateFormat.parse(ConnectingSQL.UneRow("SELECT Jour_Fin FROM Calendrier_Technique WHERE '" + df.format("yyyy-MM-dd", dateA) + "' BETWEEN Jour_Debut AND Jour_Fin",con,this).toString().replace('-', '/'));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The total is a float here, so the hours keep their fraction. Each event's minutes
            // are still whole, because the long difference is divided by 60000 before the
            // conversion to float.
            float NbHeureSem = 0;
            EventActivite ea;
            // Same counted types and week window as the label totals, with the same rule that
            // absences add only when typed 107 or 112 and activities only with status 1 or 2.
            for(int i = 0; i < events.size();i++) {
                ea = (EventActivite)events.get(i);
                if(events.get(i).getStartDate()>=DateDebSem.getTime() && events.get(i).getStartDate()<DateFinSem.getTime() && (ea.getIdTypeActivite() == 2 || ea.getIdTypeActivite() ==3 || ea.getIdTypeActivite()>100 || ea.getIdTypeActivite() == 6 || ea.getIdTypeActivite() == 7 || ea.getIdTypeActivite() == 8 || ea.getIdTypeActivite() == 9 || ea.getIdTypeActivite() == 11 || ea.getIdTypeActivite() == 12 || ea.getIdTypeActivite() == 15 || ea.getIdTypeActivite() == 16 || ea.getIdTypeActivite() == 17 || ea.getIdTypeActivite() == 18 || ea.getIdTypeActivite() == 19 || ea.getIdTypeActivite() == 20 || ea.getIdTypeActivite() == 21 || ea.getIdTypeActivite() == 22 || ea.getIdTypeActivite() == 23 || ea.getIdTypeActivite() == 14 || ea.getIdTypeActivite() == 11 || ea.getIdTypeActivite() == 10 || ea.getIdTypeActivite() == 24))
                {
                    if (ea.getIdTypeActivite() > 100) {
                        if (ea.getIdTypeActivite() == 107 || ea.getIdTypeActivite() == 112) {
                            NbHeureSem += (ea.getEndDate() - ea.getStartDate()) / 60000;
                        }
                    } else if(ea.StatutActivite == 1 || ea.StatutActivite == 2){
                        NbHeureSem += (ea.getEndDate() - ea.getStartDate()) / 60000;
                    }
                }
            }
            // Converts minutes to fractional hours. For example, 470 minutes gives 7.8333 here,
            // while the label shows 7h.
            NbHeureSem = NbHeureSem/60;
            //On lance la vérification des alertes
            for(int i = 0; i < events.size();i++){
                ea = (EventActivite) events.get(i);
                // Checks only events starting in the week whose type is from 1 to 99 and is not
                // 13. The repeated test against 0 does not change the filter.
                if (ea.getIdTypeActivite() != 0 && ea.getIdTypeActivite() != 13 && ea.getStartDate()>=DateDebSem.getTime() && ea.getStartDate()<DateFinSem.getTime() && ea.getIdTypeActivite() < 100 && ea.getIdTypeActivite() != 0) {
                    //Vérification des 11 heures de coupure
                    for(int j = 0; j < events.size();j++) {
                        EventActivite ej = (EventActivite) events.get(j);
                        // Pairs ea with each other event ej that starts later and does not begin
                        // exactly when ea ends. ej is not limited to the week.
                        if ((ea != ej) && (ea.getEndDate() != ej.getStartDate()) && (ea.getStartDate() < ej.getStartDate())) {
                            Calendar C1 = Calendar.getInstance();
                            C1.setTimeInMillis(ea.getEndDate());
                            C1.add(Calendar.HOUR, 11);
                            Calendar C2 = Calendar.getInstance();
                            C2.setTimeInMillis(ej.getStartDate());
                            // A candidate gap is one shorter than 11 hours, where ea's end plus 11
                            // hours and ej's start fall in the same technical week. For example,
                            // ea ending at 20:00 and ej starting at 06:00 the next day gives
                            // 07:00, later than 06:00, so the pair is checked further. Each test
                            // runs two Calendrier_Technique queries.
                            if (C1.getTimeInMillis() > ej.getStartDate() && Objects.equals(ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + sdf.format(C1.getTime()) + "' BETWEEN Jour_Debut AND Jour_Fin", con, this), ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + sdf.format(C2.getTime()) + "' BETWEEN Jour_Debut AND Jour_Fin", con, this))) {
                                boolean Verif = false;
                                for (int j1 = 0; j1 < events.size(); j1++) {
                                    EventActivite ej1 = (EventActivite) events.get(j1);
                                    // Verif becomes true at the first event that is typed 0, 1 or
                                    // 100 and up, or that is a work event starting exactly at ea's
                                    // end or ending exactly at ej's start. If no such event exists
                                    // in the whole list, the short gap is reported.
                                    if ((ej1.getStartDate() != ea.getEndDate() && ej1.getEndDate() != ej.getStartDate()) || ej1.getIdTypeActivite() >= 100 || ej1.getIdTypeActivite() == 0 || ej1.getIdTypeActivite() == 1) {
                                        if (ej1.getIdTypeActivite() < 100 && ej1.getIdTypeActivite() != 0 && ej1.getIdTypeActivite() != 1) {
                                            Verif = false;
                                        } else {
                                            Verif = true;
                                        }
                                    } else {
                                        Verif = true;
                                    }
                                    if (Verif) break;
                                }

                                // Shows the day of ej's start in the message and stops signing.
                                // The finally block still closes the connection and reloads the
                                // day.
                                if (Verif == false) {
                                    dlgAlert = new AlertDialog.Builder(this);
                                    dlgAlert.setMessage("Vous devez respecter un intervalle de 11 heures minimum avant la reprise du " + df.format("dd", ej.getStartDate()) + ". Rectifier vos activités pour signer votre semaine.");
                                    dlgAlert.create().show();
                                    return;
                                }
                            }
                        }
                    }

                    //Vérification des 13h de travail par jour
                    for(int j = 0; j < events.size();j++) {
                        EventActivite ej = (EventActivite) events.get(j);
                        Calendar C1;
                        C1 = Calendar.getInstance();
                        C1.setTimeInMillis(ea.getStartDate());
                        C1.add(Calendar.HOUR, 13);
                        // ej is any event starting no later than 13 hours after ea's start, with
                        // no lower bound, so earlier events qualify too.
                        if (ej.getStartDate() <= C1.getTimeInMillis()) {
                            for (int j1 = 0; j1 < events.size(); j1++) {
                                EventActivite ej1 = (EventActivite) events.get(j1);

                                // ej1 must start on the same calendar day as ea, compared through
                                // separate day, month and year strings.
                                if (df.format("dd", ej1.getStartDate()).equals(df.format("dd", ea.getStartDate())) && df.format("MM", ej1.getStartDate()).equals(df.format("MM", ea.getStartDate())) && df.format("yyyy", ej1.getStartDate()).equals(df.format("yyyy", ea.getStartDate()))) {
                                    Calendar C2;
                                    C2 = Calendar.getInstance();
                                    C2.setTimeInMillis(ej.getStartDate());
                                    C2.add(Calendar.HOUR, 15);
                                    Calendar C3;
                                    C3 = Calendar.getInstance();
                                    C3.setTimeInMillis(ea.getStartDate());
                                    C3.add(Calendar.HOUR, 15);
                                    // Fires only when ej1 begins exactly as ej ends and is typed
                                    // above 100, ej ends no later than 15 hours after ea's start,
                                    // and ej1 ends more than 15 hours after ej's start. For
                                    // example, ea at 07:00, ej from 08:00 to 21:00 and ej1 from
                                    // 21:00 to 23:30 meet every condition. The other type tests
                                    // are implied by the above-100 test.
                                    if (ej.getEndDate() == ej1.getStartDate() && ej1.getEndDate() > C2.getTimeInMillis() && ej.getEndDate() <= C3.getTimeInMillis() && ej1.getIdTypeActivite() != 1 && ej1.getIdTypeActivite() > 100 && ej1.getIdTypeActivite() != 0 && ej1.getIdTypeActivite() != 1 && ej1.getIdTypeActivite() != 13) {
                                        dlgAlert = new AlertDialog.Builder(this);
                                        dlgAlert.setMessage("Votre journée du " + df.format("dd", ea.getStartDate()) + " est limitée à 13h de travail au maximum en tenant compte des pauses. Rectifier vos activités pour signer votre semaine.");
                                        dlgAlert.create().show();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }

            }

            // Une activité en fin de semaine porte le plafond de 39h à 47h
            cal.setTime(DateFinSem);
            // The threshold is midnight two days before Jour_Fin. Any event of a counted type
            // starting at or after it raises the cap. There is no upper bound and no status test,
            // so such events after the week count as well.
            cal.add(Calendar.DATE, -2);
            boolean Verif = false;
            for(int j = 0; j < events.size();j++) {
                ea = (EventActivite) events.get(j);
                if (events.get(j).getStartDate() >= cal.getTimeInMillis()) {
                    // Same counted type list as the totals: 2, 3, 6 to 12, 14 to 24, or above 100.
                    if (ea.getIdTypeActivite() == 2 || ea.getIdTypeActivite() == 3 || ea.getIdTypeActivite() > 100 || ea.getIdTypeActivite() == 6 || ea.getIdTypeActivite() == 7 || ea.getIdTypeActivite() == 8 || ea.getIdTypeActivite() == 9 || ea.getIdTypeActivite() == 11 || ea.getIdTypeActivite() == 12 || ea.getIdTypeActivite() == 15 || ea.getIdTypeActivite() == 16 || ea.getIdTypeActivite() == 17 || ea.getIdTypeActivite() == 18 || ea.getIdTypeActivite() == 19 || ea.getIdTypeActivite() == 20 || ea.getIdTypeActivite() == 21 || ea.getIdTypeActivite() == 22 || ea.getIdTypeActivite() == 23 || ea.getIdTypeActivite() == 14 || ea.getIdTypeActivite() == 11 || ea.getIdTypeActivite() == 10 || ea.getIdTypeActivite() == 24) {
                        Verif = true;
                    }
                }
            }

            // Without such an event the cap is 39 hours, otherwise 47. The comparison uses the
            // fractional total, so 39.5 hours fails the lower cap.
            if (Verif == false) {
                if(NbHeureSem > 39){
                    dlgAlert = new AlertDialog.Builder(this);
                    dlgAlert.setMessage("Votre semaine du lundi au vendredi ne peut pas être supérieur à 39 heures.");
                    dlgAlert.create().show();
                    return;
                }
            } else if(NbHeureSem > 47){
                dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setMessage("Votre semaine du lundi au samedi ne peut pas être supérieur à 47 heures.");
                dlgAlert.create().show();
                return;
            }
            // Signs only when no CraHebdo row exists yet for this user, week, year and month.
            // Otherwise an alert reports that the week is already signed.
            if(ConnectingSQL.UneRow("SELECT [DateModifUser] FROM CraHebdo WHERE UserID = " + UserID + " AND Semaine = " + NumSemaine + " AND Annee = " + Annee + " AND Mois = '" + Mois + "'",con, Parent) == null) {
                // The new IdCraHebdo is the current maximum plus one, or 1 on an empty table.
                // HeuresDeclarees gets the fractional total written with a dot, and DateModifUser
                // gets the server's current time, which the week label later shows as the signing
                // time.
                ConnectingSQL.MajDonnees("INSERT INTO CraHebdo(IdCraHebdo,UserID,Annee,Mois,Semaine,HeuresDeclarees,DateModifUser) \n" +
                        "VALUES(isnull((SELECT MAX(IdCraHebdo) FROM CraHebdo),0)+1," + UserID + "," + Annee + ",'" + Mois + "'," + NumSemaine + "," + String.valueOf(NbHeureSem).replace(",", ".") + ", (SELECT GETDATE()))", con, Parent);
            }else {
                dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setMessage("Vous avez déjà signer votre CRA pour la semaine " + NumSemaine + " de l'année " + Annee + ".");
                dlgAlert.create().show();
            }
        }
        catch(Exception ex)
        {
            dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(ex.toString());
            dlgAlert.create().show();
        }
        finally
        {
            // Runs after every outcome, including each early return above. Actualiser opens its
            // own connection after this close, so the order matters.
            ConnectingSQL.CloseConnection(con);
            Actualiser();
            LSignature.setVisibility(View.INVISIBLE);
            ProgressLoading.setVisibility(View.INVISIBLE);
        }
    }
}

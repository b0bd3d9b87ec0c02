/*
 * Shows one user's interventions and absences in a week-mode calendar, and lists the entries that
 * start on the selected day under a label with the technical calendar's month, year and week.
 * onCreate reads the UserID extra and runs one UNION query over interventions and absences. It
 * turns each row into an EventIntervention in the shared events list, hands that list to the
 * calendar, then selects today and builds the day list. OnSelected repeats the day filtering for a
 * tapped cell from the same events list, so it depends on onCreate having filled it. Each database
 * step opens a connection into con through ConnectingSQL and closes it before returning.
 */
package velriro.chantiertechnique;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.TimeZone;

public class Planning extends Activity {

    /**
     * Shows "Mois - Annee (Sn)" for the selected day, built from the Calendrier_Technique row
     * covering that day.
     */
    private TextView LSemaine;
    /**
     * Lists the entries starting on the selected day; its adapter is replaced on every selection.
     */
    private ListView Liste;
    /**
     * Rebuilt from events on each day selection, holding Intervention copies of the matching
     * events only.
     */
    private ArrayList<Intervention> ListInterv;
    private AlertDialog.Builder dlgAlert;

    /**
     * Shared by onCreate and OnSelected, each of which opens a fresh connection into it and closes
     * it before returning.
     */
    private Connection con = null;

    private RadCalendarView _Calendrier;

    private Bundle extras;
    private String UserID;

    /**
     * Filled once in onCreate and read again by OnSelected; only EventIntervention objects are
     * added, which the casts in the day filters rely on.
     */
    private List<Event> events;

    private Button BtnQuitter;
    private Button BtnSemaine;

    private ProgressBar ProgressLoading;
    private Activity Parent;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planning);

        BtnQuitter = (Button) findViewById(R.id.BtnQuit);
        BtnSemaine = (Button) findViewById(R.id.BtnSem);

        ProgressLoading = (ProgressBar) findViewById(R.id.ProgressLoading3);
        Parent = this;

        _Calendrier = (RadCalendarView) findViewById(R.id.CalendarPlanning);
        Liste = (ListView) findViewById(R.id.ListeIntervention);

        LSemaine = (TextView) findViewById(R.id.LSemaineInt);

        _Calendrier.setDisplayMode(CalendarDisplayMode.Week);
        _Calendrier.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
        _Calendrier.setSelectionMode(CalendarSelectionMode.Single);
        _Calendrier.setShowTitle(true);
        _Calendrier.setInOriginalSizeForAllModes(false);

        extras = getIntent().getExtras();

        // The activity must be started with extras holding a UserID string; with no extras at all
        // getExtras returns null and this call throws before any query runs.
        UserID = extras.getString("UserID");

        try {
            con = ConnectingSQL.GetConnection(this);

            // The second SELECT reshapes absences into the same columns, giving them a null
            // IdIntervention and type 100, which is how the loop below tells the two kinds apart.
            // Both halves keep only rows starting after one month before the server's current
            // time, and the ORDER BY sorts the combined result by start.
            ResultSet ListIntervention = ConnectingSQL.TablesDeDonnees("SELECT " +
                    "IdIntervention, " +
                    "Date_Debut_Inter,  " +
                    "Date_Fin_Inter," +
                    "IdTypeIntervention, " +
                    "LibelleTypeIntervention collate French_CI_AS as LibelleTypeIntervention, " +
                    "Villes_Libelle, " +
                    "IdChantier, " +
                    "IdEnseigne, " +
                    "VilleID, " +
                    "RaisonSociale, " +
                    "Commentaires " +
                    "FROM VIntervention WHERE UserID = " + UserID + " AND Date_Debut_Inter >= (SELECT DATEADD(MONTH,-1,GETDATE())) \n" +
                    "UNION \n" +
                    "SELECT " +
                    "NULL AS IdIntervention, " +
                    "DateDeb as Date_Debut_Inter, " +
                    " DateFin as Date_Fin_Inter," +
                    "100 as IdTypeIntervention, " +
                    "LibelleTypeAbsence as LibelleTypeIntervention, " +
                    "NULL, " +
                    "NULL, " +
                    "NULL, " +
                    "NULL, " +
                    "NULL, " +
                    "Commentaires " +
                    "FROM VAbsence WHERE UserID = " + UserID + " AND DateDeb >= (SELECT DATEADD(MONTH,-1,GETDATE())) " +
                    "ORDER BY Date_Debut_Inter", con, this);

            events = new ArrayList<Event>();

            // Each row becomes exactly one event, added at the end of its branch; a parse or
            // column error stops the whole loop and jumps to the catch below.
            while (ListIntervention.next()) {
                EventIntervention appointment;
               // Rows from the absence half carry a null IdIntervention, so a non-null id means a
               // real intervention.
               if ( ListIntervention.getObject("IdIntervention") != null ) {
                   SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                   // Dashes become slashes so the database's year-month-day text fits the
                   // "yyyy/MM/dd HH:mm" pattern; parse stops once the pattern is matched, so any
                   // seconds or fraction after the minutes are ignored.
                   Date dateDeb =  format.parse(ListIntervention.getString("Date_Debut_Inter").replace('-', '/'));
                   Date dateFin = format.parse(ListIntervention.getString("Date_Fin_Inter").replace('-', '/'));

                       // The constructor is chosen by which labels are present: city and company,
                       // city only, or neither. A row with a company but no city takes the last
                       // form, so its company name is not passed.
                       if ( ListIntervention.getObject("Villes_Libelle") != null && ListIntervention.getObject("RaisonSociale") != null ) {
                           //Créer une intervention
                           appointment = new EventIntervention(
                                   "",
                                   dateDeb,
                                   dateFin,
                                   ListIntervention.getInt("IdIntervention"),
                                   ListIntervention.getString("Villes_Libelle"),
                                   ListIntervention.getString("RaisonSociale"),
                                   ListIntervention.getString("LibelleTypeIntervention")
                           );
                       } else {
                           if ( ListIntervention.getObject("Villes_Libelle") != null ) {
                               appointment = new EventIntervention(
                                    "",
                                    dateDeb,
                                    dateFin,
                                    ListIntervention.getInt("IdIntervention"),
                                    ListIntervention.getString("Villes_Libelle"),
                                    ListIntervention.getString("LibelleTypeIntervention")
                               );
                           } else {
                               appointment = new EventIntervention(
                                       "",
                                       dateDeb,
                                       dateFin,
                                       ListIntervention.getInt("IdIntervention"),
                                       ListIntervention.getString("LibelleTypeIntervention")
                               );
                           }
                       }

                       // The colour depends on the type id; ids with no case here keep whatever
                       // colour the event was built with, and some ids share the same colour.
                       switch (ListIntervention.getInt("IdTypeIntervention")) {
                           case 1 :
                               appointment.setEventColor(Color.argb(255, 86, 115, 154));
                               break;
                           case 2 :
                               appointment.setEventColor(Color.argb(255, 76, 166, 107));
                               break;
                           case 3 :
                               appointment.setEventColor(Color.argb(255, 153, 0, 51));
                               break;
                           case 4 :
                               appointment.setEventColor(Color.argb(255, 198, 126, 10));
                               break;
                           case 5 :
                               appointment.setEventColor(Color.argb(255, 51 ,102 ,204));
                               break;
                           case 6 :
                               appointment.setEventColor(Color.argb(255, 177, 169, 23));
                               break;
                           case 7 :
                               appointment.setEventColor(Color.argb(255,51 ,102 ,204));
                               break;
                           case 9 :
                               appointment.setEventColor(Color.argb(255, 22, 154, 150));
                               break;
                           case 10:
                               appointment.setEventColor(Color.argb(255, 198, 126, 10));
                               break;
                           case 11:
                               appointment.setEventColor(Color.argb(255, 125, 160, 21));
                               break;
                           case 12:
                               appointment.setEventColor(Color.argb(255, 153, 0, 51));
                               break;
                           case 13:
                               appointment.setEventColor(Color.argb(255, 179, 17, 17));
                               break;
                           case 14:
                               appointment.setEventColor(Color.argb(255, 179, 17, 17));
                               break;
                           case 15:
                               appointment.setEventColor(Color.argb(255, 18, 126, 88));
                               break;
                           case 16:
                               appointment.setEventColor(Color.argb(255, 131, 45, 206));
                               break;
                           case 17:
                               appointment.setEventColor(Color.argb(255, 127, 124, 129));
                               break;
                           case 18:
                               appointment.setEventColor(Color.argb(255, 126, 81, 161));
                               break;
                           case 19:
                               appointment.setEventColor(Color.argb(255, 144, 105, 80));
                               break;
                           default:
                               break;
                       }

                       // Missing keys are stored as -1 rather than left unset, and the day list
                       // copies these values to Intervention unchanged.
                       if ( ListIntervention.getObject("IdChantier") != null) {
                           appointment.setIdChantier(ListIntervention.getInt("IdChantier"));
                       } else {
                           appointment.setIdChantier(-1);
                       }

                       if ( ListIntervention.getObject("IdEnseigne") != null) {
                           appointment.setIdEnseigne(ListIntervention.getInt("IdEnseigne"));
                       } else {
                           appointment.setIdEnseigne(-1);
                       }

                       if ( ListIntervention.getObject("VilleID") != null) {
                           appointment.setVilleID(ListIntervention.getInt("VilleID"));
                       } else {
                           appointment.setVilleID(-1);
                       }
                       // Left null when the column is null; the day list later turns null into an
                       // empty string.
                       if ( ListIntervention.getObject("Commentaires") != null) {
                           appointment.Commentaires = ListIntervention.getString("Commentaires");
                       }

                       // getInt in the switch above reads a null type as 0, which falls to the
                       // default case; here a null type is stored as -1 instead.
                       if ( ListIntervention.getObject("IdTypeIntervention") != null) {
                           appointment.setIdTypeIntervention(ListIntervention.getInt("IdTypeIntervention"));
                       } else {
                           appointment.setIdTypeIntervention(-1);
                       }

                   events.add(appointment);
               } else { //Créer une absence
                   SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                   Date dateDeb =  format.parse(ListIntervention.getString("Date_Debut_Inter").replace('-', '/'));
                   Date dateFin = format.parse(ListIntervention.getString("Date_Fin_Inter").replace('-', '/'));

                   // Absences get id -1 and the fixed label "Absence"; the absence type label that
                   // the query returns is not passed here.
                   appointment = new EventIntervention(
                           "",
                           dateDeb,
                           dateFin,
                           -1,
                           "Absence"
                   );

                   if ( ListIntervention.getObject("IdTypeIntervention") != null ) {
                       appointment.setIdTypeIntervention(ListIntervention.getInt("IdTypeIntervention"));
                   } else {
                       appointment.setIdTypeIntervention(-1);
                   }
                   appointment.setIdChantier(-1);
                   appointment.setIdEnseigne(-1);
                   appointment.setVilleID(-1);
                   if ( ListIntervention.getObject("Commentaires") != null) {
                       appointment.Commentaires = ListIntervention.getString("Commentaires");
                   }
                   // Only type 100, which the query gives to every absence row, gets this colour.
                   if ( appointment.getIdTypeIntervention() == 100 ) {
                       appointment.setEventColor(Color.argb(255, 151, 16, 151));
                   }

                   events.add(appointment);
               }
            }

            // The whole list goes to the calendar at once; the renderer set next draws the events
            // in Shape mode.
            _Calendrier.getEventAdapter().setEvents(events);

            EventRenderer renderer = new EventRenderer(this);
            renderer.setEventRenderMode(EventRenderMode.Shape);

            _Calendrier.getEventAdapter().setRenderer(renderer);

            // Closed on both the success path and the catch path; the label and day list below
            // open their own connection later in onCreate.
            ConnectingSQL.CloseConnection(con);

        } catch (Exception ex) {
            ConnectingSQL.CloseConnection(con);
            // On failure the exception text is shown in a dialog and onCreate still goes on to
            // wire the buttons and build the day list.
            dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(ex.toString());
            dlgAlert.create().show();
        }

        Liste.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Tapping a cell re-filters the list for that cell's day; the calendar itself is passed as
        // the view that OnSelected casts back.
        _Calendrier.setOnCellClickListener(new RadCalendarView.OnCellClickListener() {
            @Override
            public void onCellClick(CalendarCell calendarCell) {
                OnSelected(calendarCell, _Calendrier);
            }
        });

        // Returning true on ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
        // this listener. The grey background lasts only while the finger is down, and the switch
        // back to week mode runs on release.
        BtnSemaine.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                boolean estEnfonce = false;

                switch (arg1.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        Button btn0 = (Button) arg0;
                        btn0.setBackgroundColor(Color.GRAY);
                        estEnfonce = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        Button btn1 = (Button) arg0;
                        btn1.setBackgroundColor(Color.TRANSPARENT);
                        _Calendrier.setDisplayMode(CalendarDisplayMode.Week);

                        break;
                }

                return estEnfonce;
            }
        });


        // Same press pattern as the week button: white while pressed, then on release the progress
        // bar is shown and the activity finishes, returning to whatever started it.
        BtnQuitter.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View arg0, MotionEvent arg1) {
                boolean estEnfoncesuiv = false;

                switch (arg1.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        Button btn2 = (Button) arg0;
                        btn2.setBackgroundColor(Color.WHITE);
                        estEnfoncesuiv = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        Button btn3 = (Button) arg0;
                        btn3.setBackgroundColor(Color.TRANSPARENT);
                        ProgressLoading.setVisibility(ProgressBar.VISIBLE);
                        finish();
                        break;
                }

                return estEnfoncesuiv;
            }
        });

        // Today is selected on the calendar so the label and list below start on the current day.
        Date time = new Date();
        long dt = new Date().getTime();
        ArrayList<Long> DateJour = new ArrayList<Long>();
        DateJour.add(dt);
        _Calendrier.setSelectedDates(DateJour);

        DateFormat format = new DateFormat();

        // A second connection, opened after the loading one was closed, serves the week label and
        // the day list.
        con = ConnectingSQL.GetConnection(Planning.this);

        // Each lookup finds the Calendrier_Technique row whose Jour_Debut to Jour_Fin range
        // contains today and reads one column from it: year, then month, then week number.
        String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", dt) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString();
        String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", dt) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString();
        String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", dt) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString();

        try {
            ListInterv = new ArrayList<Intervention>();

            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
            // Formatting and reparsing with "yyyy/MM/dd" drops the time of day, leaving local
            // midnight. An event at 08:00 is then listed even when the screen opens at 15:00;
            // without this the window would start at 15:00 and miss it.
            time = dateformat.parse(dateformat.format(time));

            Date DateDeb = dateformat.parse(ConnectingSQL.UneRow("SELECT Jour_Debut FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", time) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString().replace('-', '/'));
            Date DateFin = dateformat.parse(ConnectingSQL.UneRow("SELECT Jour_Fin FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", time) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString().replace('-', '/'));

            for(int i=0; i < events.size(); i++ ) {
                // The window is one calendar day from midnight: an event starting at 23:59 is kept
                // and one starting at 00:00 the next day is not.
                Calendar dateEnd = Calendar.getInstance();
                dateEnd.setTime(time);
                dateEnd.add(Calendar.DATE, 1);

                EventIntervention eventact = (EventIntervention) events.get(i);

                // Only the start is compared, so an event spanning midnight is listed on its first
                // day alone.
                if ( events.get(i).getStartDate() >= time.getTime() && events.get(i).getStartDate() < dateEnd.getTimeInMillis() ) {
                    // The list receives preformatted "dd-MM-yyyy HH:mm" strings rather than Date
                    // objects.
                    SimpleDateFormat DateReput = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                    Intervention interv = new Intervention(
                            eventact.getIdIntervention(),
                            DateReput.format(events.get(i).getStartDate()),
                            DateReput.format(events.get(i).getEndDate()),
                            eventact.getTypeIntervention(),
                            eventact.getVilles(),
                            false,
                            Planning.this
                    );

                   // Ids are copied as they are, so the -1 placeholders set while loading reach
                   // Intervention unchanged.
                   interv.setIdChantier(eventact.getIdChantier());
                    interv.setIdEnseigne(eventact.getIdEnseigne());
                    interv.setVilleID(eventact.getVilleID());
                    interv.setIdTypeIntervention(eventact.getIdTypeIntervention());
                    // Null company names and comments become empty strings, so Intervention gets
                    // no null for either.
                    if ( eventact.getRaisonSoc() != null ) {
                        interv.setRaisonSociale(eventact.getRaisonSoc());
                    } else {
                        interv.setRaisonSociale("");
                    }
                    if ( eventact.Commentaires != null ) {
                        interv.setCommentaires(eventact.Commentaires);
                    } else {
                        interv.setCommentaires("");
                    }

                   ListInterv.add(interv);
                }
            }

            // A new adapter on each build replaces the previous list contents wholesale.
            InterventionAdapter adapter = new InterventionAdapter(Planning.this, ListInterv);
            Liste.setAdapter(adapter);

            // With month M, year Y and week 12 the label reads "M - Y (S12)".
            LSemaine.setText(Mois + " - " + Annee + " (S" + NumSemaine + ")" );
        } catch (Exception ex) {
            dlgAlert  = new AlertDialog.Builder(Planning.this);
            dlgAlert.setMessage(ex.toString());
            dlgAlert.create().show();
        }

        // Closed whether the try succeeded or not.
        ConnectingSQL.CloseConnection(con);

    }


    @SuppressLint("SimpleDateFormat")
    public void OnSelected(CalendarCell calendarCell,  View view) {
        RadCalendarView c = (RadCalendarView) view;

        ArrayList<Long> DateJour = new ArrayList<Long>();
        DateJour.add(calendarCell.getDate());
        c.setSelectedDates(DateJour);

        // The date is read back from the selection just set and is not truncated as in onCreate,
        // so the one-day window starts exactly at the value the calendar gives for the cell.
        Date time = new Date(c.getSelectedDates().get(0));

        DateFormat format = new DateFormat();
        con = ConnectingSQL.GetConnection(Planning.this);

        // Same three lookups as in onCreate, keyed on the selected date formatted as yyyy-MM-dd.
        String Annee = ConnectingSQL.UneRow("SELECT Annee FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", time) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString();
        String Mois = ConnectingSQL.UneRow("SELECT Mois FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", time) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString();
        String NumSemaine = ConnectingSQL.UneRow("SELECT Semaine FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", time) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString();

        try {
            ListInterv = new ArrayList<Intervention>();

            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
            Date DateDeb = dateformat.parse(ConnectingSQL.UneRow("SELECT Jour_Debut FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", time) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString().replace('-', '/'));
            Date DateFin = dateformat.parse(ConnectingSQL.UneRow("SELECT Jour_Fin FROM Calendrier_Technique WHERE '" + format.format("yyyy-MM-dd", time) + "' BETWEEN Jour_Debut AND Jour_Fin", con, Planning.this).toString().replace('-', '/'));

            for(int i=0; i < events.size(); i++ ) {
                // The end is one calendar day after the selected date value, rebuilt for each
                // event.
                Calendar dateEnd = Calendar.getInstance();
                dateEnd.setTime(time);
                dateEnd.add(Calendar.DATE, 1);

                EventIntervention eventact = (EventIntervention) events.get(i);

                // As in onCreate, only the start is tested, so an event crossing midnight shows on
                // its first day only.
                if ( events.get(i).getStartDate() >= time.getTime() && events.get(i).getStartDate() < dateEnd.getTimeInMillis() ) {
                    SimpleDateFormat DateReput = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                    Intervention interv = new Intervention(
                            eventact.getIdIntervention(),
                            DateReput.format(events.get(i).getStartDate()),
                            DateReput.format(events.get(i).getEndDate()),
                            eventact.getTypeIntervention(),
                            eventact.getVilles(),
                            false,
                            Planning.this
                    );

                    // The -1 placeholders from loading are copied through unchanged.
                    interv.setIdChantier(eventact.getIdChantier());
                    interv.setIdEnseigne(eventact.getIdEnseigne());
                    interv.setVilleID(eventact.getVilleID());
                    interv.setIdTypeIntervention(eventact.getIdTypeIntervention());
                    // Null company names and comments are passed on as empty strings.
                    if ( eventact.getRaisonSoc() != null ) {
                        interv.setRaisonSociale(eventact.getRaisonSoc());
                    } else {
                        interv.setRaisonSociale("");
                    }
                    if ( eventact.Commentaires != null ) {
                        interv.setCommentaires(eventact.Commentaires);
                    } else {
                        interv.setCommentaires("");
                    }

                    ListInterv.add(interv);
                }
            }

            // Replacing the adapter swaps out the whole previous day's list.
            InterventionAdapter adapter = new InterventionAdapter(Planning.this, ListInterv);
            Liste.setAdapter(adapter);

            LSemaine.setText(Mois + " - " + Annee + " (S" + NumSemaine + ")" );
        } catch (Exception ex) {
            dlgAlert  = new AlertDialog.Builder(Planning.this);
            dlgAlert.setMessage(ex.toString());
            dlgAlert.create().show();
        }

        // Closed whether the lookups and list building succeeded or not.
        ConnectingSQL.CloseConnection(con);
    }

    /**
     * Returning true lets the options menu inflated from menu_planning be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_planning, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

package velriro.chantiertechnique;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import standin.sqlserver.SqlServerStandIn;

/** The tests' own data, written to the SQL Server stand-in through the jTDS driver. */
final class TestData {
    /**
     * This matches the UserID extra of userIntent, so activities added here belong to the user the
     * screens open with.
     */
    static final String USER_ID = "1";

    private TestData() {
    }

    /** Brings the stand-in up and empties the activity sheet, the signed weeks and what tests added. */
    static void reset() throws Exception {
        SqlServerStandIn.start(ConnectingSQL.DATABASE_ADDR);
        execute("DELETE FROM Activite");
        execute("DELETE FROM CraHebdo");
        // Interventions a test adds need ids of 100 or more to be cleared here; rows with lower
        // ids survive every reset.
        execute("DELETE FROM VIntervention WHERE IdIntervention >= 100");
        // Only absences starting after midnight seven days ago are removed; an absence a test
        // dates further back survives the reset.
        execute("DELETE FROM VAbsence WHERE DateDeb > ?", text(LocalDate.now().minusDays(7).atStartOfDay()));
    }

    /**
     * Each call opens its own connection, so every execute or value stands alone, with no
     * transaction shared between calls.
     */
    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:jtds:sqlserver://" + ConnectingSQL.DATABASE_ADDR + ":"
                + ConnectingSQL.DATABASE_PORT + ";databaseName=BASE CHANTIERS;", "test", "test");
    }

    /**
     * All values are bound as strings and converted by the server, so dates must be given in the
     * form text() produces.
     */
    static void execute(String sql, String... values) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.execute();
        }
    }

    /** The first column of the first row, or null. */
    static String value(String sql, String... values) throws SQLException {
        try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            ResultSet rows = statement.executeQuery();
            return rows.next() ? rows.getString(1) : null;
        }
    }

    static void addActivity(int id, int type, LocalDateTime start, LocalDateTime end, String villeId, String comment)
            throws SQLException {
        execute("INSERT INTO Activite (IdActivite, UserID, IdTypeActivite, DateDebutActivite, DateFinActivite, VilleID,"
                        + " Commentaires, IdStatutActivite) VALUES (?, ?, ?, ?, ?, ?, ?, 1)",
                String.valueOf(id), USER_ID, String.valueOf(type), text(start), text(end), villeId, comment);
    }

    static String text(LocalDateTime time) {
        // This keeps seconds, drops fractions and puts a space in place of the ISO "T".
        return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static LocalDate monday() {
        // previousOrSame maps a Sunday to the Monday six days earlier, so a week runs from Monday
        // to Sunday.
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    /** Today, or Saturday on a Sunday: a week's hours count its activities from Monday to Saturday. */
    static LocalDate countedDay() {
        LocalDate today = LocalDate.now();
        return today.getDayOfWeek() == DayOfWeek.SUNDAY ? today.minusDays(1) : today;
    }

    /** A day of this week other than today and tomorrow. */
    static LocalDate otherDayThisWeek() {
        LocalDate monday = monday();
        // On any day but Monday, Monday lies before today, so it is neither today nor tomorrow; on
        // a Monday, Wednesday is two days on.
        return LocalDate.now().equals(monday) ? monday.plusDays(2) : monday;
    }

    /** "Mois - Année (Snn)" of the technical calendar for this week. */
    static String weekHeader() {
        // The month is taken from Thursday, as SqlServerStandIn fills Calendrier_Technique, so a
        // week across two months takes the month holding at least four of its days.
        LocalDate thursday = monday().plusDays(3);
        String month = thursday.getMonth().getDisplayName(TextStyle.FULL, Locale.FRENCH);
        return month.substring(0, 1).toUpperCase(Locale.FRENCH) + month.substring(1) + " - "
                + monday().get(IsoFields.WEEK_BASED_YEAR) + " (S" + monday().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + ")";
    }

    /** What Connected hands on after the demo user's login. */
    static Intent userIntent(Class<?> screen) {
        return new Intent(Intent.ACTION_MAIN).setClassName("velriro.chantiertechnique", screen.getName())
                .putExtra("Nom", "Martin").putExtra("UserID", USER_ID).putExtra("Prenom", "Paul")
                .putExtra("Fonction", "Technicien").putExtra("Agence", "Lyon");
    }

    /** Builds the screen's options menu and selects its settings item; true when the screen handles it. */
    static boolean settingsItemHandled(Activity screen) {
        // The PopupMenu only supplies a Menu for onCreateOptionsMenu to inflate into, since the
        // test has no action bar.
        PopupMenu menu = new PopupMenu(screen, screen.getWindow().getDecorView());
        screen.onCreateOptionsMenu(menu.getMenu());
        MenuItem settings = menu.getMenu().findItem(R.id.action_settings);
        // A menu without the settings item counts as not handled.
        return settings != null && screen.onOptionsItemSelected(settings);
    }
}

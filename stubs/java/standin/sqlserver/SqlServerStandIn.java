// Stand-in for the company SQL Server, which can't be had here: a small server on this machine
// that the real jTDS driver connects to over TDS. It hands every statement to an in-memory H2
// database in MSSQLServer mode, loaded with the app's schema (src/main/sql/schema.sql), a
// technical calendar of one row a week, and this stand-in's own demo data (standin-data.sql).
package standin.sqlserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SqlServerStandIn {
    public static final int PORT = 1433;
    /**
     * Unlike SQL Server, the data lives only in this JVM's memory; DB_CLOSE_DELAY=-1 keeps it
     * between connections, and it is gone when the JVM ends.
     */
    private static final String H2_URL =
            "jdbc:h2:mem:chantiers;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
    private static final org.h2.Driver H2 = new org.h2.Driver();
    private static final Set<Socket> CLIENTS = ConcurrentHashMap.newKeySet();
    private static ServerSocket listener;
    private static boolean loaded;

    private SqlServerStandIn() {
    }

    /** Serves on the address of the setting chantiertechnique.database.addr (127.0.0.1 by default). */
    public static void main(String[] args) throws Exception {
        String address = System.getProperty("chantiertechnique.database.addr", "127.0.0.1");
        start(address);
        System.out.println("Serveur SQL de remplacement à l'écoute sur " + address + ":" + PORT);
        Thread.currentThread().join();
    }

    /** Loads the database the first time, then listens; does nothing when already listening. */
    public static synchronized void start(String address) throws IOException, SQLException {
        if (listener != null) {
            return;
        }
        if (!loaded) {
            load();
            loaded = true;
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, PORT));
        listener = socket;
        Thread acceptor = new Thread(() -> accept(socket), "sqlserver-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Stops listening and drops every open connection; the data stays for the next start. */
    public static synchronized void stop() throws IOException {
        if (listener == null) {
            return;
        }
        listener.close();
        listener = null;
        for (Socket client : CLIENTS) {
            client.close();
        }
    }

    private static void accept(ServerSocket socket) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                CLIENTS.add(client);
                Thread session = new Thread(() -> serve(client), "sqlserver-standin-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void serve(Socket client) {
        try (Socket socket = client; Connection h2 = H2.connect(H2_URL, new Properties())) {
            new TdsSession(new DataInputStream(socket.getInputStream()), socket.getOutputStream(), h2).run();
        } catch (IOException | SQLException e) {
            // the client went away
        } finally {
            CLIENTS.remove(client);
        }
    }

    private static void load() throws SQLException {
        try (Connection h2 = H2.connect(H2_URL, new Properties()); Statement statement = h2.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql' CHARSET 'UTF-8'");
            fillTechnicalCalendar(h2);
            statement.execute("RUNSCRIPT FROM 'classpath:/standin-data.sql' CHARSET 'UTF-8'");
        }
    }

    /**
     * One row a week, Monday to Sunday, from three years back to five years ahead: the ISO week and
     * its year, and the French name of the month that holds the week's Thursday.
     */
    private static void fillTechnicalCalendar(Connection h2) throws SQLException {
        LocalDate monday = LocalDate.now().minusYears(3).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate end = LocalDate.now().plusYears(5);
        try (PreparedStatement insert = h2.prepareStatement(
                "INSERT INTO Calendrier_Technique (Annee, Mois, Semaine, Jour_Debut, Jour_Fin) VALUES (?, ?, ?, ?, ?)")) {
            for (; monday.isBefore(end); monday = monday.plusWeeks(1)) {
                String month = monday.plusDays(3).getMonth().getDisplayName(TextStyle.FULL, Locale.FRENCH);
                insert.setInt(1, monday.get(IsoFields.WEEK_BASED_YEAR));
                insert.setString(2, month.substring(0, 1).toUpperCase(Locale.FRENCH) + month.substring(1));
                insert.setInt(3, monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
                insert.setDate(4, Date.valueOf(monday));
                insert.setDate(5, Date.valueOf(monday.plusDays(6)));
                insert.addBatch();
            }
            insert.executeBatch();
        }
    }
}

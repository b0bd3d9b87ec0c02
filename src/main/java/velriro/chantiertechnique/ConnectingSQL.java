/*
 * Static helpers for reaching the SQL Server database through the jTDS JDBC driver. GetConnection
 * first probes the host with a plain TCP connect via serverAvailable, then opens a JDBC
 * connection. The query helpers run SQL on a connection that the caller passes in and owns. They
 * show any exception in a dialog on the given Activity and return null instead of throwing.
 * Callers close the connection with CloseConnection once they have read their results.
 */
package velriro.chantiertechnique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectingSQL {

    /**
     * Shared timeout: it is used in milliseconds for the socket probe, and divided by 1000 to give
     * the JDBC login timeout in whole seconds (2000 gives 2).
     */
    public static final int TIMEOUT_MS = 2000;
    // Réglage : propriété système chantiertechnique.database.addr, sinon l'adresse du serveur de la société
    public static final String DATABASE_ADDR = System.getProperty("chantiertechnique.database.addr", "192.168.160.250");
    public static final int DATABASE_PORT = 1433;

    public static Connection GetConnection(Activity act)
    {
        // Permits network access on the calling thread, which for the login button is the UI
        // thread; under Android's default policy a network call there throws
        // NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection con = null;

        // Skips the driver entirely when the TCP probe fails, so an unreachable server yields null
        // after at most the probe timeout.
        if(!serverAvailable(act)){
            return null;
        }
        String ConnURL = null;
        String server=DATABASE_ADDR+":"+DATABASE_PORT;
        String bdd="BASE CHANTIERS";
        String user="YOUR_DB_USER";
        String mdp="YOUR_DB_PASSWORD";
        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            DriverManager.setLoginTimeout(TIMEOUT_MS / 1000);
            ConnURL = "jdbc:jtds:sqlserver://"+server+";databaseName="+bdd+";";
            con = DriverManager.getConnection(ConnURL,user, mdp);
            Log.w("Connection","open");
        }
        catch (SQLException se)
        {Log.e("ERROR",se.getMessage());}
        catch (ClassNotFoundException e)
        {Log.e("ERROR",e.getMessage());}
        catch (Exception e)
        {Log.e("ERROR",e.getMessage());}
        // Every failure is only logged, so a null return is the caller's only signal that
        // something went wrong.
        return con;
    }
    /**
     * Accepts null, and discards any error raised while closing.
     */
    public static void CloseConnection(Connection con)
    {
        try {
            if (con != null)
                con.close();
        }catch(Exception e)
        {}
    }
    /**
     * Returns the open ResultSet. Its Statement is not closed here, so the caller must read the
     * rows before closing the connection.
     */
    public static ResultSet TablesDeDonnees(String Requete, Connection con,Activity act)
    {
        ResultSet RsRequete=null;
        if (con != null)
        {
            try
            {
                Statement st = con.createStatement();
                RsRequete = st.executeQuery(Requete);
            }
            catch (Exception e)
            {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder (act);
                dlgAlert.setMessage(e.toString( ));
                dlgAlert.create().show();
            }
        }
        return RsRequete;
    }
    // Requête paramétrée : chaque "?" reçoit la valeur correspondante
    public static ResultSet TablesDeDonnees(String Requete, Connection con,Activity act, String... Parametres)
    {
        ResultSet RsRequete=null;
        if (con != null)
        {
            try
            {
                PreparedStatement st = con.prepareStatement(Requete);
                for (int i = 0; i < Parametres.length; i++)
                    st.setString(i + 1, Parametres[i]);
                RsRequete = st.executeQuery();
            }
            catch (Exception e)
            {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder (act);
                dlgAlert.setMessage(e.toString( ));
                dlgAlert.create().show();
            }
        }
        return RsRequete;
    }
    /**
     * Returns the first column of the first row. It returns null when there is no row, when the
     * value is SQL NULL, or when the query fails. Closing the Statement also closes its ResultSet.
     */
    public static Object UneRow(String Requete, Connection con,Activity act)
    {
        Object obj=null;
        if (con != null)
        {
            try
            {
                Statement st = con.createStatement();
                ResultSet RsRequete = st.executeQuery(Requete);

                if (RsRequete.next())
                {
                    obj=RsRequete.getObject(1);

                }
                st.close();
            }
            catch (Exception e)
            {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder (act);
                dlgAlert.setMessage(e.toString( ));
                dlgAlert.create().show();
            }
        }
        return obj;
    }
    /**
     * Runs a statement whose result is discarded, such as an update. Failures show a dialog and
     * are not reported to the caller.
     */
    public static void MajDonnees(String Requete, Connection con,Activity act)
    {
        if (con != null)
        {
            try
            {
                Statement st = con.createStatement();
                st.execute(Requete);
                st.close();
            }
            catch (Exception e)
            {
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder (act);
                dlgAlert.setMessage(e.toString( ));
                dlgAlert.create().show();
            }
        }
    }

    /**
     * Checks if a server is available
     * @return true if server is available
     */
    public static boolean serverAvailable(Activity act) {
        ConnectivityManager cm = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null)
            return false;

        SocketAddress sockaddr = new InetSocketAddress(DATABASE_ADDR, DATABASE_PORT);
        Socket sock = new Socket();

        boolean isConnected = false;

        try
        {
            sock.connect(sockaddr, TIMEOUT_MS);
            isConnected = true;
        }catch (Exception e) {} // Either time-out or unreacheable or failed DNS lookup.
        finally{try{sock.close();}catch(Exception e){}}

        return isConnected;
    }
}

/*
 * Calendar event for an activity, built on the Telerik calendar Event. Each constructor passes the
 * description, plus the start and end Dates converted to epoch milliseconds, to the superclass. It
 * then stores the activity id and whichever of city, company name and activity type it receives.
 * Fields the chosen constructor does not take keep null or 0, and the other numeric ids are filled
 * only through setters.
 */
package velriro.chantiertechnique;

import com.telerik.widget.calendar.events.Event;

import java.util.Date;

public class EventActivite extends Event {
    private int IdActivite;
    private String Villes,TypeActivite,RaisonSoc;
    private int IdTypeActivite;
    private int IdChantier;
    private int IdEnseigne;
    private int VilleID;
    /**
     * StatutActivite and Commentaires are public fields with no accessors, so they are read and
     * written directly.
     */
    public int StatutActivite;
    public String Commentaires;


    public EventActivite(String Description, Date DateDebut, Date DateFin,int _IdActivite,String _Villes, String _RaisonSoc,String _TypeActivite) {
        // getTime needs non-null Dates; a null start or end throws NullPointerException before any
        // field is set.
        super(Description, DateDebut.getTime(), DateFin.getTime());
        this.IdActivite=_IdActivite;
        this.Villes=_Villes;
        this.RaisonSoc=_RaisonSoc;
        this.TypeActivite=_TypeActivite;

    }
    public EventActivite(String Description, Date DateDebut, Date DateFin,int _IdActivite,String _Villes,String _TypeActivite) {
        super(Description, DateDebut.getTime(), DateFin.getTime());
        this.IdActivite=_IdActivite;
        this.Villes=_Villes;
        this.TypeActivite=_TypeActivite;
    }
    public EventActivite(String Description, Date DateDebut, Date DateFin,int _IdActivite,String _TypeActivite) {
        super(Description, DateDebut.getTime(), DateFin.getTime());
        this.IdActivite=_IdActivite;
        this.TypeActivite=_TypeActivite;
    }
    /**
     * Minimal form that keeps only the id, so getVilles, getRaisonSoc and getTypeActivite return
     * null.
     */
    public EventActivite(String Description, Date DateDebut, Date DateFin,int _IdActivite) {
        super(Description, DateDebut.getTime(), DateFin.getTime());
        this.IdActivite=_IdActivite;
    }
    public int getIdActivite() {
        return IdActivite;
    }
    public String getVilles() {
        return Villes;
    }
    public String getRaisonSoc() {
        return RaisonSoc;
    }
    public String getTypeActivite() {
        return TypeActivite;
    }

    public int getIdChantier() {
        return IdChantier;
    }

    public void setIdChantier(int idChantier) {
        IdChantier = idChantier;
    }

    public int getIdEnseigne() {
        return IdEnseigne;
    }

    public void setIdEnseigne(int idEnseigne) {
        IdEnseigne = idEnseigne;
    }

    public int getVilleID() {
        return VilleID;
    }

    public void setVilleID(int villeID) {
        VilleID = villeID;
    }
    public int getIdTypeActivite() {
        return IdTypeActivite;
    }

    public void setIdTypeActivite(int idTypeActivite) {
        IdTypeActivite = idTypeActivite;
    }
}

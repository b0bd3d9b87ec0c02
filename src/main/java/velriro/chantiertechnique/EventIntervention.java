/*
 * Calendar event for an intervention, built on the Telerik calendar Event in the same way as
 * EventActivite. The constructors hand the description, plus the start and end Dates as epoch
 * milliseconds, to the superclass. They keep the intervention id and whichever of city, company
 * name and intervention type are given. Every other field starts at null or 0. The chantier,
 * enseigne, city and type ids are set afterwards through setters.
 */
package velriro.chantiertechnique;

import com.telerik.widget.calendar.events.Event;

import java.util.Date;

public class EventIntervention extends Event{

    private int IdIntervention;
    private String Villes, TypeIntervention,RaisonSoc;
    private int IdTypeIntervention;
    private int IdChantier;
    private int IdEnseigne;
    private int VilleID;
    /**
     * Commentaires is public and has no getter or setter.
     */
    public String Commentaires;

    public EventIntervention(String Description, Date DateDebut, Date DateFin,int _IdIntervention,String _Villes, String _RaisonSoc,String _TypeIntervention) {
        // DateDebut and DateFin must be non-null, since getTime is called on both before anything
        // is stored.
        super(Description, DateDebut.getTime(), DateFin.getTime());
        this.IdIntervention=_IdIntervention;
        this.Villes=_Villes;
        this.RaisonSoc=_RaisonSoc;
        this.TypeIntervention=_TypeIntervention;
    }
    public EventIntervention(String Description, Date DateDebut, Date DateFin,int _IdIntervention,String _Villes,String _TypeIntervention) {
        super(Description, DateDebut.getTime(), DateFin.getTime());
        this.IdIntervention=_IdIntervention;
        this.Villes=_Villes;
        this.TypeIntervention=_TypeIntervention;
    }
    /**
     * Without a city or company name, getVilles and getRaisonSoc return null.
     */
    public EventIntervention(String Description, Date DateDebut, Date DateFin,int _IdIntervention,String _TypeIntervention) {
        super(Description, DateDebut.getTime(), DateFin.getTime());
        this.IdIntervention=_IdIntervention;
        this.TypeIntervention=_TypeIntervention;
    }
    public EventIntervention(String Description, Date DateDebut, Date DateFin,int _IdIntervention) {
        super(Description, DateDebut.getTime(), DateFin.getTime());
        this.IdIntervention=_IdIntervention;
    }
    public int getIdIntervention() {
        return IdIntervention;
    }
    public String getVilles() {
        return Villes;
    }
    public String getRaisonSoc() {
        return RaisonSoc;
    }
    public String getTypeIntervention() {
        return TypeIntervention;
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
    public int getIdTypeIntervention() {
        return IdTypeIntervention;
    }

    public void setIdTypeIntervention(int idTypeIntervention) {
        IdTypeIntervention = idTypeIntervention;
    }
}

/*
 * Plain holder for one intervention as listed by InterventionAdapter. Start and end are kept as
 * strings, the type as display text, and the city when one is given. It also keeps a reference to
 * the Planning passed at construction. Ids, comments and company name start at 0 or null and are
 * filled only through setters.
 */
package velriro.chantiertechnique;

public class Intervention {

    public Planning _planning;
    /**
     * InterventionAdapter shows the text after the first space of DateDeb and DateFin, so both
     * strings need at least one space.
     */
    public String DateDeb;
    public String DateFin;
    public String TypeIntervention;
    public String Ville;
    /**
     * Decalage starts at 0 and is public, so other code can change it directly.
     */
    public int Decalage=0;
    private int IdIntervention;
    private int IdChantier;
    private int IdEnseigne;
    private int IdTypeIntervention;
    private String Commentaires,RaisonSociale;
    private int VilleID;


    /**
     * Without a city argument Ville stays null, which InterventionAdapter shows as an empty
     * string.
     */
    public Intervention(int Id,String Deb, String Fin,String type,Planning c)
    {
        this.IdIntervention=Id;
        this.DateDeb=Deb;
        this.DateFin=Fin;
        this.TypeIntervention = type;
        Decalage=0;
        _planning = c;
    }
    public Intervention(int Id,String Deb, String Fin,String type,String ville,Planning c)
    {
        this.IdIntervention=Id;
        this.DateDeb=Deb;
        this.DateFin=Fin;
        this.TypeIntervention = type;
        Ville=ville;
        Decalage=0;
        _planning = c;
    }

    public Intervention(int Id,String Deb, String Fin,String type,String ville,boolean selection,Planning c)
    {
        this.IdIntervention=Id;
        this.DateDeb=Deb;
        this.DateFin=Fin;
        this.TypeIntervention = type;
        Ville=ville;
        Decalage=0;
        _planning = c;
    }
    public int getIdIntervention() {
        return IdIntervention;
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

    public void setVilleID(int villeID) {
        VilleID = villeID;
    }

    public int getVilleID() {
        return VilleID;
    }

    public void setCommentaires(String commentaires) {
        Commentaires = commentaires;
    }

    public String getCommentaires() {
        return Commentaires;
    }

    public String getRaisonSociale() {
        return RaisonSociale;
    }

    public void setRaisonSociale(String raisonSociale) {
        RaisonSociale = raisonSociale;
    }

    /**
     * InterventionAdapter picks the row background from this value. It stays 0 until
     * setIdTypeIntervention is called.
     */
    public int getIdTypeIntervention() {
        return IdTypeIntervention;
    }

    public void setIdTypeIntervention(int idTypeIntervention) {
        IdTypeIntervention = idTypeIntervention;
    }
}

/*
 * Holds a city's id, department and name as given to the constructor, with getters, two of which
 * VilleAdapter uses for its rows.
 */
package velriro.chantiertechnique;

public class Ville {
    protected  int VilleID;

    protected  String Departement;

    protected  String Villes_Libelle;

    public Ville(int id, String dep, String vil) {
        this.VilleID = id;
        this.Departement = dep;
        this.Villes_Libelle = vil;
    }

    public  int getVilleID () { return VilleID; }

    public  String getDepartement () { return Departement; }

    public  String getVilles_Libelle () { return Villes_Libelle; }
}

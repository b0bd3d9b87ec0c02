/*
 * Value holder for one Enseigne record: an integer id and three strings, all set once by the
 * constructor and only read through getters. EnseigneAdapter shows each one as a list row.
 */
package velriro.chantiertechnique;

public class Enseigne {

    protected int IdEnseigne;
    protected String TypeSociete;
    protected String Groupement;
    protected String Enseigne;

    public Enseigne(int id, String _TypeSociete,String _Groupement,String _Enseigne )
    {
        this.IdEnseigne=id;
        this.TypeSociete=_TypeSociete;
        this.Groupement=_Groupement;
        this.Enseigne=_Enseigne;
    }

    public int getIdEnseigne() {
        return IdEnseigne;
    }

    public String getTypeSociete() {
        return TypeSociete;
    }
    public String getGroupement() {
        return Groupement;
    }
    public String getEnseigne() {
        return Enseigne;
    }
}

/*
 * Holds three static lists of Chantier, Enseigne and Ville objects, shared by all code through the
 * class itself.
 */
package velriro.chantiertechnique;

import android.os.Parcelable;

import java.util.ArrayList;

    public abstract class ListClasse implements Parcelable {

        public static ArrayList<Chantier> ListChantier;
        public static ArrayList<Enseigne> ListEnseigne;
        public static ArrayList<Ville> ListVille;

}

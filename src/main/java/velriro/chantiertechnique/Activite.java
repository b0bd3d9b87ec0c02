/*
 * Holds one calendar activity entry: its id, start and end strings, type label, optional city and
 * selection flag, plus ids, comments and a business name that are filled in through setters after
 * construction. It also keeps a back reference to the Calendrier that owns it. The horizontal
 * offset Decalage is stored here rather than in the view, so the row adapter can redraw a row with
 * the same swipe position.
 */
package velriro.chantiertechnique;

public class Activite {
        /**
         * Swipe offset in pixels, written by ActiviteAdapter: 0 means closed, 70 means the delete
         * button is revealed, values in between occur while dragging.
         */
        public int Decalage = 0;
        private int IdActivite;
        private int IdChantier;
        private int IdEnseigne;
        private int VilleID;
        /**
         * Expected to hold a space, since the row shows only the second space-separated token of
         * DateDeb and DateFin.
         */
        public  String DateDeb;
        public  String DateFin;
        public  String TypeActivite;
        /**
         * Back reference used by the row adapter for the display size and for the delete and
         * selection callbacks, so it must be non-null.
         */
        public Calendrier _calendrier;
        public String Ville;
        public boolean Selection;
        private String Commentaires;
        private String RaisonSociale;


        /**
         * Leaves Ville null and Selection false; the adapter shows an empty city for a null Ville.
         */
        public Activite(int Id, String Deb, String Fin, String type, Calendrier c){
                IdActivite = Id;
                DateDeb = Deb;
                DateFin = Fin;
                TypeActivite = type;
                Decalage = 0;
                _calendrier = c;
        }

        public Activite(int Id, String Deb, String Fin, String type, String ville,Calendrier c){
                IdActivite = Id;
                DateDeb = Deb;
                DateFin = Fin;
                TypeActivite = type;
                Ville = ville;
                Decalage = 0;
                _calendrier = c;
        }

        /**
         * Only this constructor sets Selection, which makes the row draw with the selection
         * background.
         */
        public Activite(int Id, String Deb, String Fin, String type, String ville, boolean selection, Calendrier c){
                IdActivite = Id;
                DateDeb = Deb;
                DateFin = Fin;
                TypeActivite = type;
                Ville = ville;
                Selection = selection;
                Decalage = 0;
                _calendrier = c;
        }

        public int getIdActivite(){
                return IdActivite;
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

        public void setVilleID(int villeID){
                VilleID = villeID;
        }

        public int getVilleID(){
                return VilleID;
        }

        public void setCommentaires(String commentaires){
                this.Commentaires = commentaires;
        }

        public String getCommentaires(){
                return  this.Commentaires;
        }

        public String getRaisonSociale() {
                return RaisonSociale;
        }

        public void setRaisonSociale(String raisonSociale) {
                this.RaisonSociale = raisonSociale;
        }
}

/*
 * Holds one construction site record: its id, order number, agency, client number, business name,
 * brand label, city label and department, all set by the constructor and read back through
 * getters. IdEnseigne and VilleID are public and not set by the constructor, so they stay 0 until
 * assigned directly.
 */
package velriro.chantiertechnique;

public class Chantier {

        protected int IdChantier;
        protected String NoBC;
        protected String Agence;
        protected String NoClient;
        protected String RaisonSociale;
        protected String Enseigne_Libelle;
        protected String Villes_Libelle;
        protected String Departement;
        public int IdEnseigne;
        public int VilleID;


        /**
         * The parameters are stored in the order they are given; any of the strings may be null,
         * since nothing here checks them.
         */
        public Chantier(int id, String BC, String Ag, String Client, String RS, String Enseigne, String Ville, String Dep) {
                IdChantier = id;
                NoBC = BC;
                Agence = Ag;
                NoClient = Client;
                RaisonSociale = RS;
                Enseigne_Libelle = Enseigne;
                Villes_Libelle = Ville;
                Departement = Dep;
        }

        public int getIdChantier() {
                return IdChantier;
        }

        public String getNoBC() {
                return NoBC;
        }

        public String getAgence() {
                return Agence;
        }

        public String getNoClient() {
                return NoClient;
        }

        public String getRaisonSociale() {
                return RaisonSociale;
        }

        public String getEnseigne_Libelle() {
                return Enseigne_Libelle;
        }

        public String getVilles_Libelle() {
                return Villes_Libelle;
        }

        public String getDepartement() {
                return Departement;
        }
}

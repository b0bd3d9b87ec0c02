/*
 * Feeds a list of Chantier records to a list view, each row showing the order number, a business
 * name cut to 30 characters, the brand, the city and the department. Each text ends with " - "
 * except the name and the department. Rows are reused when the list view passes one back, and the
 * position serves as the item id.
 */
package velriro.chantiertechnique;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ChantierAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<Chantier> mListA;
        public ChantierAdapter(Context context, List<Chantier> aListA) {
                mContext = context;
                mListA = aListA;
                mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
                return mListA.size();
        }

        @Override
        public Chantier getItem(int position) {
                return mListA.get(position);
        }

        @Override
        public long getItemId(int position) {
                // The position doubles as the id, so ids shift if the list changes.
                return position;
        }

        public Context getContext() {
                return mContext;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

                RelativeLayout layoutItem;

                //(1) : Réutilisation des layouts
                if (convertView == null) {
                        //(2) : Création d'un nouveau composant depuis le layout XML
                        layoutItem = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_item_chantier, parent, false);
                } else {
                        // A recycled row has all five texts set again below, so nothing from the
                        // previous record remains.
                        layoutItem = (RelativeLayout)convertView;
                }


                TextView NoBC = (TextView) layoutItem.findViewById(R.id.TxtNoBC);
                TextView RaisonSociale = (TextView) layoutItem.findViewById(R.id.txtRaisonSociale);
                TextView Enseigne = (TextView) layoutItem.findViewById(R.id.txtEnseigne);
                TextView Ville = (TextView) layoutItem.findViewById(R.id.txtVille);
                TextView Departement = (TextView) layoutItem.findViewById(R.id.txtDepartement);

                NoBC.setText(mListA.get(position).getNoBC() + " - ");
                // The name must be non-null because its length is read. Longer names are cut to
                // their first 30 characters, so a 45-character name shows characters 0 to 29 only.
                String Rs = mListA.get(position).getRaisonSociale();
                if(Rs.length() > 30){
                        Rs = Rs.substring(0,30);
                }
                RaisonSociale.setText(Rs);
                // The " - " suffixes join the brand, city and department on screen; the department
                // carries none since it comes last.
                Enseigne.setText(mListA.get(position).getEnseigne_Libelle() + " - ");
                Ville.setText(mListA.get(position).getVilles_Libelle() + " - ");
                Departement.setText(mListA.get(position).getDepartement());


                return layoutItem;
        }
}

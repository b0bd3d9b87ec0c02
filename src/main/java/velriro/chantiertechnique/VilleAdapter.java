/*
 * Feeds a list of Ville objects to an Android list view, one row per city showing its name
 * followed by " - " and then its department. The list is kept by reference, not copied, and each
 * position indexes straight into it, so the row count and texts follow that list each time the
 * view asks for them.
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

public class VilleAdapter extends BaseAdapter {

    private Context mContext;

    private List<Ville> mListA;
    private LayoutInflater mInflater;

    public VilleAdapter(Context context, List<Ville> aListA) {
        mContext = context;
        mListA = aListA;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count is read from the list on each call, so rows added to it appear once the view
        // asks again.
        return mListA.size();
    }

    @Override
    public Ville getItem(int position) {
        return mListA.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an id follows the slot, not the city, if the
        // list is reordered.
        return position;
    }

    public Context getContext() { return mContext; }

    /**
     * Recycled rows are reused as they are, and both TextViews are rewritten every time so no text
     * from an earlier city remains. The cast requires layout_item_ville to have a RelativeLayout
     * root.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layoutItem;

        //(1) : Réutilisation des layouts
        if (convertView == null) {
            //Initialisation de notre item à partir du layout XML
            layoutItem = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_item_ville, parent, false);
        } else {
            layoutItem = (RelativeLayout)convertView;
        }

        //(2) : Récupération des TextView de notre layout
        TextView Ville = (TextView)layoutItem.findViewById(R.id.TVVille);
        TextView Departement = (TextView)layoutItem.findViewById(R.id.TVDepartement);


        //(3) : Renseignement des valeurs
        Ville.setText(mListA.get(position).getVilles_Libelle() + " - ");
        Departement.setText(mListA.get(position).getDepartement());

        return layoutItem;
    }
}

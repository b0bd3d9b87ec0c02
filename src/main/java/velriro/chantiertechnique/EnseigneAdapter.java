/*
 * Supplies a list widget with one row per Enseigne from the list passed to the constructor, which
 * is kept by reference. Each row shows the company type, the group and the Enseigne name. Rows are
 * inflated once and reused when the framework hands back a previous view.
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

public class EnseigneAdapter extends BaseAdapter{

    private Context mContext;//Contexte
    private List<Enseigne> mListA;
    private LayoutInflater mInflater;//inflater


    public EnseigneAdapter(Context context,List<Enseigne> aListA) {
        this.mContext = context;
        this.mListA = aListA;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListA.size();
    }

    @Override
    public Enseigne getItem(int position) {
        return mListA.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays tied to an item only while the list order
        // is unchanged.
        return position;
    }

    public Context getContext() {
        return mContext;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layoutItem;

        // A recycled row is reused as it is; all three text views are rewritten below, so no text
        // from its previous item remains.
        if (convertView == null) {

            // inflate the item layout
            layoutItem = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_item_enseigne, parent, false);

        } else {
            // recycle the already inflated view
            layoutItem=(RelativeLayout)convertView;
        }

        TextView TypeSociete=(TextView)layoutItem.findViewById(R.id.txtTypeSociete);
        TextView Groupement=(TextView)layoutItem.findViewById(R.id.TxtGroupement);
        TextView Enseigne1=(TextView)layoutItem.findViewById(R.id.TxtEnseigne);

        // The separator is appended here, so a type value "X" is shown as "X - " ahead of the
        // group.
        TypeSociete.setText(mListA.get(position).getTypeSociete()+" - ");
        Groupement.setText(mListA.get(position).getGroupement());
        Enseigne1.setText(mListA.get(position).getEnseigne());

        return layoutItem;
    }
}

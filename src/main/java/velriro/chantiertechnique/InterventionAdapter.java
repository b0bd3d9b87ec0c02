/*
 * Supplies a list widget with one row per Intervention from a list kept by reference. For each row
 * it picks a background drawable from the intervention's type id. It then fills four text views:
 * the time part of the start and end strings, the type text, and the city. Rows are inflated once
 * and reused when the framework passes back a previous view.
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

public class InterventionAdapter extends BaseAdapter {
    private int initialx=0,currentx=0,padding=0;
    private Context mContext;//Contexte
    private List<Intervention> mListA;
    private LayoutInflater mInflater;//inflater


    public InterventionAdapter(Context context,List<Intervention> aListA) {
        this.mContext = context;
        mListA = aListA;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListA.size();
    }

    @Override
    public Intervention getItem(int position) {
        return mListA.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    public Context getContext() {
        return mContext;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layoutItem;

        // Inflating with attachToRoot set to false lets the list attach the row itself, while the
        // parent still supplies the layout parameters.
        if (convertView == null) {

            // inflate the item layout
            layoutItem = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.layout_item_intervention, parent, false);

        } else {
            // recycle the already inflated view
            layoutItem=(RelativeLayout)convertView;
        }

        TextView DebInt=(TextView)layoutItem.findViewById(R.id.tvDebInt);
        TextView FinInt=(TextView)layoutItem.findViewById(R.id.tvFinInt);
        TextView Type=(TextView)layoutItem.findViewById(R.id.tvTypeInt);
        TextView Ville=(TextView)layoutItem.findViewById(R.id.tvVilleInt);

        // Several ids share a drawable: 3 and 12, 4 and 10, 5 and 7, and 13 and 14. An id with no
        // case leaves the background untouched, so a recycled row keeps the background it already
        // had. Examples are 8, or the default 0 of an Intervention whose type was never set.
        switch (mListA.get(position).getIdTypeIntervention()) {
        case 1:
            layoutItem.setBackgroundResource(R.drawable.install);
            break;//Installation
        case 2:
            layoutItem.setBackgroundResource(R.drawable.service);
            break;
        case 3:
            layoutItem.setBackgroundResource(R.drawable.formationclient);
            break;
        case 4:
            layoutItem.setBackgroundResource(R.drawable.previsite);
            break;
        case 5:
            layoutItem.setBackgroundResource(R.drawable.sav);
            break;
        case 6:
            layoutItem.setBackgroundResource(R.drawable.finalisation);
            break;
        case 7:
            layoutItem.setBackgroundResource(R.drawable.sav);
            break;
        case 9:
            layoutItem.setBackgroundResource(R.drawable.preresa);
            break;
        case 10:
            layoutItem.setBackgroundResource(R.drawable.previsite);
            break;
        case 11:
            layoutItem.setBackgroundResource(R.drawable.lancement);
            break;
        case 12:
            layoutItem.setBackgroundResource(R.drawable.formationclient);
            break;
        case 13:
            layoutItem.setBackgroundResource(R.drawable.audit);
            break;
        case 14:
            layoutItem.setBackgroundResource(R.drawable.audit);
            break;
        case 15:
            layoutItem.setBackgroundResource(R.drawable.hotline);
            break;
        case 16:
            layoutItem.setBackgroundResource(R.drawable.test);
            break;
        case 17:
            layoutItem.setBackgroundResource(R.drawable.participation);
            break;
        case 18:
            layoutItem.setBackgroundResource(R.drawable.autre);
            break;
        case 19:
            layoutItem.setBackgroundResource(R.drawable.suivichantier);
            break;
        case 100:
            layoutItem.setBackgroundResource(R.drawable.absence);
            break;
        }
        // split(" ")[1] keeps the second space-separated token, so "X 08:30" shows "08:30". A
        // string without a space throws ArrayIndexOutOfBoundsException, and a null string throws
        // NullPointerException.
        DebInt.setText(mListA.get(position).DateDeb.split(" ")[1]);
        FinInt.setText(mListA.get(position).DateFin.split(" ")[1]);
        Type.setText(mListA.get(position).TypeIntervention);
        // A null city is replaced by an empty string, so a recycled row does not keep the previous
        // item's city.
        if (mListA.get(position).Ville!=null)
            Ville.setText(mListA.get(position).Ville);
        else
            Ville.setText("");

        return layoutItem;
    }
}

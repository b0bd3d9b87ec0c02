/*
 * Feeds a list of Activite entries to a list view, drawing each row with a background chosen by
 * activity type, the start and end times, the type label and an optional city. Rows can be swiped
 * to the right: the touch handler Deplacement turns the horizontal drag into the entry's Decalage
 * offset, shifts the type and city text by that offset and, at 70 px, swaps the times for a delete
 * button. The drag state fields are shared by every row, so the code tracks one gesture at a time.
 * Deletion and selection are handed back to the entry's Calendrier.
 */
package velriro.chantiertechnique;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class ActiviteAdapter  extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<Activite> mListA;
        /**
         * x of the finger at ACTION_DOWN; every later move is measured against it.
         */
        private int initialx = 0;
        /**
         * x of the latest event of the current gesture.
         */
        private int currentx = 0;
        /**
         * Horizontal distance of the current gesture, currentx - initialx; positive means a drag
         * to the right.
         */
        private int padding = 0;
        /**
         * The entry's Decalage when the gesture started, so a leftward drag can close from the
         * open position.
         */
        private int DecalageInitial = 0;

        public ActiviteAdapter(Context context, List<Activite> aListA) {
                mContext = context;
                mListA = aListA;
                mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
                return mListA.size();
        }

        @Override
        public Activite getItem(int position) {
                return mListA.get(position);
        }

        @Override
        public long getItemId(int position) {
                // The position doubles as the id, so ids are not stable when the list changes.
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
                        layoutItem = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_item_activite, parent, false);
                } else {
                        // A recycled row keeps whatever background, margins and visibility it had,
                        // so every one of them is set again below for the current entry.
                        layoutItem = (RelativeLayout)convertView;
                }


                TextView tvDeb = (TextView) layoutItem.findViewById(R.id.tvDeb);
                TextView tvFin = (TextView) layoutItem.findViewById(R.id.tvFin);
                TextView tvType = (TextView) layoutItem.findViewById(R.id.tvType);
                TextView tvVille = (TextView) layoutItem.findViewById(R.id.tvVille);
                Button BtnDelete = (Button) layoutItem.findViewById(R.id.BtnDeleteAct);
                Button BtnModifie = (Button) layoutItem.findViewById(R.id.BtnModifierAct);

                // Matches the exact type labels, accents included; a type not listed here leaves
                // the row's current background unchanged. Several labels share an image, such as
                // SAV and CSAV or the two audit types.
                switch(mListA.get(position).TypeActivite){
                        case "Trajet domicile":
                                layoutItem.setBackgroundResource(R.drawable.trajetdom);
                                break;
                        case "Trajet inter chantier":
                                layoutItem.setBackgroundResource(R.drawable.trajetinter);
                                break;
                        case "SAV":
                                layoutItem.setBackgroundResource(R.drawable.sav);
                                break;
                        case "Pause":
                                layoutItem.setBackgroundResource(R.drawable.pause);
                                break;
                        case "Absence":
                                layoutItem.setBackgroundResource(R.drawable.absence);
                                break;
                        case "Cablâge - Installation":
                                layoutItem.setBackgroundResource(R.drawable.install);
                                break;
                        case "Mise en service":
                                layoutItem.setBackgroundResource(R.drawable.service);
                                break;
                        case "Formation client":
                                layoutItem.setBackgroundResource(R.drawable.formationclient);
                                break;
                        case "Finalisation":
                                layoutItem.setBackgroundResource(R.drawable.finalisation);
                                break;
                        case "Autre":
                                layoutItem.setBackgroundResource(R.drawable.autre);
                                break;
                        case "Prévisite":
                                layoutItem.setBackgroundResource(R.drawable.previsite);
                                break;
                        case "CSAV":
                                layoutItem.setBackgroundResource(R.drawable.sav);
                                break;
                        case "Reste à l'hôtel":
                                layoutItem.setBackgroundResource(R.drawable.hotel);
                                break;
                        case "Visite client":
                                layoutItem.setBackgroundResource(R.drawable.previsite);
                                break;
                        case "Lancement chantier":
                                layoutItem.setBackgroundResource(R.drawable.lancement);
                                break;
                        case "Administratif bureau":
                                layoutItem.setBackgroundResource(R.drawable.bureau);
                                break;
                        case "Audit client":
                                layoutItem.setBackgroundResource(R.drawable.audit);
                                break;
                        case "Audit":
                                layoutItem.setBackgroundResource(R.drawable.audit);
                                break;
                        case "Hotline":
                                layoutItem.setBackgroundResource(R.drawable.hotline);
                                break;
                        case "Test produit":
                                layoutItem.setBackgroundResource(R.drawable.test);
                                break;
                        case "Participation formation":
                                layoutItem.setBackgroundResource(R.drawable.participation);
                                break;
                        case "Formation interne":
                                layoutItem.setBackgroundResource(R.drawable.formationclient);
                                break;
                        case "Accompagnement commercial":
                                layoutItem.setBackgroundResource(R.drawable.accompagnement);
                                break;
                        case "Suivi de chantier":
                                layoutItem.setBackgroundResource(R.drawable.suivichantier);
                                break;
                }

                // Checked after the type switch so that a selected entry always ends with the
                // selection background, overriding its type colour.
                if(mListA.get(position).Selection){
                        layoutItem.setBackgroundResource(R.drawable.selection);
                        BtnModifie.setBackgroundResource(R.drawable.selection);
                }else{
                        BtnModifie.setBackgroundResource(R.drawable.bordergauche);
                }

                // The screen height is taken from the owning Calendrier and used to scale the
                // city's top margin.
                Display display = mListA.get(position)._calendrier.getWindowManager().getDefaultDisplay();
                int height = display.getHeight();

                // Only the second space-separated token is shown; a value with no space would
                // throw here.
                tvDeb.setText(mListA.get(position).DateDeb.split(" ")[1]);
                tvFin.setText(mListA.get(position).DateFin.split(" ")[1]);
                tvType.setText(mListA.get(position).TypeActivite);

                // The new params carry only the width, height and these margins, so the text's
                // place in the row comes from the margins alone; for Decalage 35 the left margin
                // is 55.
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(tvType.getLayoutParams());
                marginParams.setMargins(20 + mListA.get(position).Decalage, 5, 0, 0);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
                tvType.setLayoutParams(layoutParams);

                if(mListA.get(position).Ville != null) {
                        tvVille.setText(mListA.get(position).Ville);
                }else{
                        tvVille.setText("");
                }

                ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(tvVille.getLayoutParams());
                // The top margin scales with screen height: 60 px on a 1776 px screen, 1280 * 60 /
                // 1776 = 43 on a 1280 px one.
                marginParams1.setMargins(20 + mListA.get(position).Decalage,height * 60/1776, 0, 0);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
                tvVille.setLayoutParams(layoutParams1);



                // Only an offset of exactly 70 shows the delete button; any smaller offset keeps
                // the times visible.
                if(mListA.get(position).Decalage == 70){
                        BtnDelete.setVisibility(View.VISIBLE);
                        tvDeb.setVisibility(View.INVISIBLE);
                        tvFin.setVisibility(View.INVISIBLE);
                }else{
                        BtnDelete.setVisibility(View.INVISIBLE);
                        tvDeb.setVisibility(View.VISIBLE);
                        tvFin.setVisibility(View.VISIBLE);
                }



                // The listener is rebuilt on every bind so it always refers to this position; the
                // Calendrier call gets no argument and so does not receive the row.
                BtnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                mListA.get(position)._calendrier.DeleteActivite();
                        }
                });

                // Selection is only forwarded while the row is closed. The listener runs for each
                // touch event it receives, not just a tap, and returns false so the button still
                // handles the events itself.
                BtnModifie.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                if(mListA.get(position).Decalage == 0) {
                                        mListA.get(position)._calendrier.SelectionActivite(mListA.get(position));
                                }
                                return false;
                        }
                });

                // Final copy so the anonymous listeners below can pass the row to Deplacement.
                final RelativeLayout layout = layoutItem;
                // The type text, the city text and the row itself all route their touches to the
                // same handler, so a swipe can start on any of them.
                tvType.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                return Deplacement(event,position,layout,height);
                        }
                });

                tvVille.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                return Deplacement(event,position,layout,height);
                        }
                });

                layoutItem.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                return Deplacement(event,position,layout,height);
                        }
                });

                return layoutItem;
        }

        /**
         * Turns one touch event into a new Decalage for the entry at the given position and lays
         * the row out again to match. The row passed in is searched for its child views on each
         * call.
         */
        private boolean Deplacement(MotionEvent event, int position,RelativeLayout layout, int height){
                boolean value = false;
                TextView tvDeb = (TextView)layout.findViewById(R.id.tvDeb);
                TextView tvFin = (TextView)layout.findViewById(R.id.tvFin);
                TextView tvType = (TextView)layout.findViewById(R.id.tvType);
                TextView tvVille = (TextView)layout.findViewById(R.id.tvVille);
                Button BtnDelete = (Button) layout.findViewById(R.id.BtnDeleteAct);
                Button button = (Button)layout.findViewById(R.id.BtnModifierAct);

                switch (event.getAction())
                {
                        case MotionEvent.ACTION_DOWN:
                                // A new gesture resets the distance and records where it starts
                                // and which offset it started from.
                                padding =0;
                                DecalageInitial = mListA.get(position).Decalage;
                                initialx = (int)event.getX();
                                currentx = (int)event.getX();
                                // Returning true on ACTION_DOWN is what keeps the MOVE and UP
                                // events of this gesture coming to the handler.
                                value = true;
                                break;

                        case MotionEvent.ACTION_MOVE:
                                currentx = (int)event.getX();
                                padding = currentx - initialx;
                                if(padding > 0){
                                        // A rightward drag follows the finger and is capped at 70:
                                        // dragging 40 px gives 40, dragging 90 px gives 70.
                                        if(padding >= 70 ) {
                                                mListA.get(position).Decalage = 70;
                                        }else{
                                                mListA.get(position).Decalage = padding;
                                        }
                                }
                                // A padding of exactly 0 matches neither branch, so the offset
                                // stays as it was.
                                if(padding < 0){
                                        if(DecalageInitial > 0) {
                                                // A leftward drag from the open state subtracts the
                                                // total distance from the offset at touch start, down
                                                // to 0; for Decalage 70 and padding -30 it becomes 40.
                                                mListA.get(position).Decalage = Math.max(0, DecalageInitial + padding);
                                        }else{
                                                // From a closed start a leftward drag keeps the row
                                                // closed.
                                                mListA.get(position).Decalage = 0;
                                        }
                                }
                                value = true;

                                // The same three margin and visibility updates as in getView are
                                // repeated here so the row follows the finger without a redraw of
                                // the list; the values must stay in step with getView.
                                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(tvType.getLayoutParams());
                                marginParams.setMargins(20 + mListA.get(position).Decalage,5, 0, 0);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
                                tvType.setLayoutParams(layoutParams);

                                ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(tvVille.getLayoutParams());
                                marginParams1.setMargins(20 + mListA.get(position).Decalage,height * 60/1776, 0, 0);
                                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
                                tvVille.setLayoutParams(layoutParams1);

                                if(mListA.get(position).Decalage == 70){
                                        BtnDelete.setVisibility(View.VISIBLE);
                                        tvDeb.setVisibility(View.INVISIBLE);
                                        tvFin.setVisibility(View.INVISIBLE);
                                }else{
                                        BtnDelete.setVisibility(View.INVISIBLE);
                                        tvDeb.setVisibility(View.VISIBLE);
                                        tvFin.setVisibility(View.VISIBLE);
                                }


                                break;
                        // A cancelled gesture settles the row in the same way as a release.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                                currentx = (int)event.getX();
                                padding = currentx - initialx;
                                // On release a rightward drag snaps: 70 px or more opens the row
                                // at 70, less closes it to 0, so a release at 50 px returns to 0.
                                // A leftward or zero drag keeps the offset the last move gave it,
                                // for example 40 after dragging an open row back by 30.
                                if(padding > 0){
                                        if(padding >= 70 ) {
                                                mListA.get(position).Decalage = 70;
                                        }else{
                                                mListA.get(position).Decalage = 0;
                                        }
                                }
                                ViewGroup.MarginLayoutParams marginParams3 = new ViewGroup.MarginLayoutParams(tvType.getLayoutParams());
                                marginParams3.setMargins(20 + mListA.get(position).Decalage,5, 0, 0);
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(marginParams3);
                                tvType.setLayoutParams(layoutParams2);

                                ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(tvVille.getLayoutParams());
                                marginParams2.setMargins(20 + mListA.get(position).Decalage,height * 60/1776, 0, 0);
                                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(marginParams2);
                                tvVille.setLayoutParams(layoutParams3);

                                if(mListA.get(position).Decalage == 70){
                                        BtnDelete.setVisibility(View.VISIBLE);
                                        tvDeb.setVisibility(View.INVISIBLE);
                                        tvFin.setVisibility(View.INVISIBLE);
                                }else{
                                        BtnDelete.setVisibility(View.INVISIBLE);
                                        tvDeb.setVisibility(View.VISIBLE);
                                        tvFin.setVisibility(View.VISIBLE);
                                }
                                break;
                }
                // value stays false for UP and CANCEL, so those events are reported as not
                // consumed.
                return value;
        }
}

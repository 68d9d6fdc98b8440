/*
 * Feeds an ExpandableListView with table items grouped under titles. expandableListTitle fixes the
 * order of the groups, and each title looks up its child list in the map, so every title must be a
 * key there. Child rows show an item's number, name, code, quantity, unit, note, price and link
 * fields. Taps on the two inner layouts are forwarded to the list as item clicks. Every group is
 * expanded as it is drawn.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.funkcije;
import hr.talronor.caffebarorders.klase.StolStavka;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.List;

public class StolGrupiraneStavkeArrayAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    private LinkedHashMap<String, List<StolStavka>> dataList;

    public StolGrupiraneStavkeArrayAdapter(Context context, List<String> expandableListTitle, LinkedHashMap<String, List<StolStavka>> dataList) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.dataList = dataList;
    }

    /**
     * Looks up the group title by position, then the child by index in that title's list.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return this.dataList.get(this.expandableListTitle.get(listPosition)).get(expandedListPosition);
    }

    /**
     * Child ids are plain indexes within the group, and hasStableIds reports false.
     */
    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        return expandedListPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, final ViewGroup parent) {

        final StolStavka p = (StolStavka) getChild(listPosition, expandedListPosition);

        // holder will boost performane
        StolGrupiraneStavkeArrayAdapter.ViewHolder holder = null;

        // Only new views are inflated and get their child views cached in a ViewHolder; recycled
        // views take the holder from their tag.
        if (convertView == null) {

            // inflate the layout
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(R.layout.stol_stavka_row, null);
            holder = new StolGrupiraneStavkeArrayAdapter.ViewHolder();

            holder.colRbr = convertView.findViewById(R.id.colRbr);
            holder.colArtiklNaziv = convertView.findViewById(R.id.colArtiklNaziv);
            holder.colArtklSifra = convertView.findViewById(R.id.colArtklSifra);
            holder.llKolicina = convertView.findViewById(R.id.llKolicina);
            holder.llNazivArtikl = convertView.findViewById(R.id.llNazivArtikl);
            holder.colKolicina = convertView.findViewById(R.id.colKolicina);
            holder.colJmjTxt = convertView.findViewById(R.id.colJmjTxt);
            holder.colStavkaStolId = convertView.findViewById(R.id.colStavkaStolId);
            holder.colIzlazKljuc = convertView.findViewById(R.id.colStavkaIzlazKljuc);
            holder.colIzlazStavka = convertView.findViewById(R.id.colStavkaIzlazStavka);
            holder.colArtklNapomena = convertView.findViewById(R.id.colArtklNapomena);
            holder.colArtklCijena = convertView.findViewById(R.id.colArtklCijena);

            convertView.setTag(holder);
        } else {

            // Get holder
            holder = (StolGrupiraneStavkeArrayAdapter.ViewHolder) convertView.getTag();
        }

        holder.colRbr.setText(String.valueOf(p.getRbr()));

        // Prints at most two fraction digits and drops trailing zeros, so 2.50 shows as "2.5" and
        // 3.0 as "3".
        DecimalFormat df = new DecimalFormat("#####0.##");
        String decBezNula = df.format(funkcije.zaokruzi(p.getKolicina(), 3));
        holder.colKolicina.setText(decBezNula);

        holder.colArtiklNaziv.setText(p.getNazivArtikl());
        holder.colArtklSifra.setText(p.getSifra());
        holder.colJmjTxt.setText(p.getJmj());
        holder.colArtklNapomena.setText(p.getNapomena());
        holder.colStavkaStolId.setText(String.valueOf(p.getStolId()));
        holder.colIzlazKljuc.setText(String.valueOf(p.getIzlazKljuc()));
        // The price and currency are shown only for a positive price; otherwise the text is
        // cleared so a recycled row shows no old value.
        if (p.getCijena_m() > 0) {
            holder.colArtklCijena.setText(funkcije.promjeniTockaZarez(funkcije.zaokruzi(p.getCijena_m(), 2)) + " " + funkcije.pubValuta);
        } else
            holder.colArtklCijena.setText("");

        // A positive value is shown in brackets, so 7 becomes "(7)"; zero or less clears the
        // field.
        if (p.getIzlazStavka() > 0) {
            holder.colIzlazStavka.setText("(" + String.valueOf(p.getIzlazStavka()) + ")");
        } else
            holder.colIzlazStavka.setText("");

        // Both branches set a colour, because a recycled row would otherwise keep the grey
        // background from an earlier item.
        if (p.getKljuc() > 0){
            holder.llNazivArtikl.setBackgroundColor(Color.LTGRAY);
        }
        else{
            holder.llNazivArtikl.setBackgroundColor(Color.WHITE);
        }

        // New listeners are attached on each bind, so they capture this row's current group and
        // child positions. The packed position is converted to the flat index that
        // performItemClick expects, so the list's own click handling runs.
        holder.llKolicina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                long packedPosition = ExpandableListView.getPackedPositionForChild (listPosition, expandedListPosition);
                int flatPosition = ((ExpandableListView)parent).getFlatListPosition( packedPosition );
                ((ExpandableListView)parent).performItemClick(view, flatPosition, 0);
            }
        });

        // Same forwarding as for the quantity layout, for taps on the name area.
        holder.llNazivArtikl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                long packedPosition = ExpandableListView.getPackedPositionForChild (listPosition, expandedListPosition);
                int flatPosition = ((ExpandableListView)parent).getFlatListPosition( packedPosition );
                ((ExpandableListView)parent).performItemClick(view, flatPosition, 0);
            }
        });        
        
        return convertView;
    }

    @Override
    public int getChildrenCount(int listPosition) {
        // Throws if a title has no entry in the map.
        return this.dataList.get(this.expandableListTitle.get(listPosition)).size();
    }

    @Override
    public Object getGroup(int listPosition) {
        return this.expandableListTitle.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return this.expandableListTitle.size();
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String listTitle = (String) getGroup(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.
                    getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_group, null);
        }
        TextView listTitleTextView = (TextView) convertView
                .findViewById(R.id.listTitle);
        listTitleTextView.setTypeface(null, Typeface.BOLD);
        listTitleTextView.setText(listTitle);
        // Expands each group as it is drawn, so groups open on first display and reopen when
        // redrawn.
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(listPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // All children are selectable, which lets the forwarded clicks reach the list's child
        // click handling.
        return true;
    }


    private class ViewHolder {

        TextView colRbr;
        TextView colArtklSifra;
        TextView colArtiklNaziv;
        TextView colKolicina;
        TextView colJmjTxt;
        TextView colArtklNapomena;
        TextView colArtklCijena;

        TextView colStavkaStolId;
        TextView colIzlazKljuc;
        TextView colIzlazStavka;

        LinearLayout llKolicina;
        LinearLayout llNazivArtikl;
    }
    
}

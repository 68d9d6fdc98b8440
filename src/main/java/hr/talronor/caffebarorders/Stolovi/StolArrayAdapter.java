/*
 * Adapts a list of tables to ListView rows and filters them by text. The list given to the
 * constructor is kept as origDataList, while dataList is what getCount, getItem and getView read.
 * The filter swaps dataList for a new list of matches, or back to origDataList. Each row shows a
 * status coloured from the open flag, and shows a customer summary in place of the description
 * when there is one.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.funkcije;
import hr.talronor.caffebarorders.klase.Stol;

import java.util.ArrayList;
import java.util.List;

public class StolArrayAdapter extends ArrayAdapter<Stol> implements Filterable {

    Context context;
    private List<Stol> dataList;
    private List<Stol> origDataList;
    private Filter clsFilter;

    /**
     * Both fields start as the same list object. Filtering only ever replaces dataList, so
     * origDataList keeps the full set for later searches.
     */
    public StolArrayAdapter(Context context, int resourceId, List<Stol> datas) {

        super(context, resourceId, datas);
        this.context = context;
        this.dataList = datas;
        this.origDataList = datas;
        mSelectedItemsIds = new SparseBooleanArray();        
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Stol getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the table's hashCode, not from its position.
        return dataList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Stol p = dataList.get(position);

        // holder will boost performane
        ViewHolder holder = null;

        // inflate the layout
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // New row views get their child views looked up once and cached in a ViewHolder tag;
        // recycled views reuse that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.stol_row, null);
            holder = new ViewHolder();

            holder.txtId = convertView.findViewById(R.id.colStolId);
            holder.txtStol = convertView.findViewById(R.id.colStolBroj);
            holder.txtDatum = convertView.findViewById(R.id.colStolDatum);
            holder.txtOpis = convertView.findViewById(R.id.colStolOpis);
            holder.txtOtvoren = convertView.findViewById(R.id.colStolOtvoren);
            holder.txtStatus = convertView.findViewById(R.id.colStolStatus);
            holder.colStolKorisnik = convertView.findViewById(R.id.colStolKorisnik);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtId.setText(String.valueOf(p.getId()));
        holder.txtStol.setText(p.getNaziv());

        // With open flag "S" and unsent items equal to 1, the row shows light red "NEZAVRŠENO".
        // With "S" otherwise, it shows red "ZAUZETO". Any other flag, or null, gives a blue name
        // and an empty status.
        if (p.getOtvoren() != null && p.getOtvoren().equals("S")) {
            if (p.getImaNeprebaceneStavke() == 1) {
                holder.txtStol.setTextColor(context.getResources().getColor(R.color.colorLightRed));
                holder.txtStatus.setText("NEZAVRŠENO");
                holder.txtStatus.setTextColor(context.getResources().getColor(R.color.colorLightRed));
            } else {
                holder.txtStol.setTextColor(Color.RED);
                holder.txtStatus.setText("ZAUZETO");
                holder.txtStatus.setTextColor(Color.RED);
            }
        } else {
            holder.txtStol.setTextColor(Color.BLUE);
            holder.txtStatus.setText("");
        }
        holder.txtDatum.setText(p.getDat_vrij());
        holder.txtOpis.setText(p.getOpis());
        holder.txtOtvoren.setText(p.getOtvoren());

        // Builds the customer summary. For name A, street B, town C and phone D it gives "A\nB
        // C\nTEL: D". Street and phone are only appended once the summary already holds text, so
        // with no name the summary stays empty and the plain description remains.
        String fullNarucio = "";
        if (!TextUtils.isEmpty(p.getKupacImePrezime()))
            fullNarucio = p.getKupacImePrezime();

        if (!TextUtils.isEmpty(p.getKupacUlica()))
            fullNarucio = fullNarucio + (TextUtils.isEmpty(fullNarucio) ? "" : "\n" + p.getKupacUlica() + " " +  funkcije.ReplaceStringNull(p.getKupacMjesto()));

        if (!TextUtils.isEmpty(p.getKupacTelefon()))
            fullNarucio = fullNarucio + (TextUtils.isEmpty(fullNarucio) ? "" : "\nTEL: " + p.getKupacTelefon());

        if (!TextUtils.isEmpty(fullNarucio))
            holder.txtOpis.setText(fullNarucio);        

        holder.colStolKorisnik.setText(p.getImePrezime());        
        
        return convertView;
    }

    private class ViewHolder {

        TextView txtId;
        TextView txtStol;
        TextView txtDatum;
        TextView txtOpis;
        TextView txtOtvoren;
        TextView txtStatus;
        TextView colStolKorisnik;
    }

    private SparseBooleanArray mSelectedItemsIds;

    /**
     * Returns the array created in the constructor.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Does not notify observers, so the list redraws only after a later notify call.
     */
    public void resetData() {
        dataList = origDataList;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards.
        if (clsFilter == null)
            clsFilter = new DataAdapterFilter();

        return clsFilter;
    }

    private class DataAdapterFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // An empty or null constraint restores the full original list.
            if (constraint == null || constraint.length() == 0) {
                results.values = StolArrayAdapter.this.origDataList;
                results.count = StolArrayAdapter.this.origDataList.size();

            } else {

                List<Stol> ndataList = new ArrayList<Stol>();

                // Searches the full origDataList, so a shorter constraint widens the result again.
                // The match ignores case. Both partner name and description must be non-null.
                for (Stol p : origDataList) {
                    if (p.getPartner_naziv().toUpperCase().contains(constraint.toString().toUpperCase())
                            || p.getOpis().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        ndataList.add(p);
                    }

                }

                results.values = ndataList;
                results.count = ndataList.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // With no matches dataList becomes the empty result.
            dataList = (List<Stol>) results.values;
            // An empty result invalidates the data set; any other result reports a change so the
            // rows redraw.
            if (results.count == 0) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }

        }

    }

}

/*
 * Shows Artikl items as list rows and lets a Filter narrow them by name or barcode. Two list
 * references are kept: artiklList is what the adapter reports and draws, and origArtiklList is the
 * full list every filter pass scans. Both start as the same list passed to the constructor. A
 * filter result replaces artiklList, and resetData points it back to the full list.
 */
package hr.talronor.caffebarorders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import hr.talronor.caffebarorders.klase.Artikl;

import java.util.ArrayList;
import java.util.List;

public class ArtiklArrayAdapter extends ArrayAdapter<Artikl> implements Filterable
{
    /**
     * Used in getView to obtain the layout inflater.
     */
    Context context;

    /**
     * Currently displayed items; getCount, getItem and getItemId read this, so filtering changes
     * what is shown by swapping this reference.
     */
    private List<Artikl> artiklList;
    /**
     * Full item list; filtering always starts from here, so a new constraint never narrows an
     * earlier result further.
     */
    private List<Artikl> origArtiklList;

    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private Filter artiklFilter;

    public ArtiklArrayAdapter(Context context, int resourceId,
                           List<Artikl> items)
    {
        super(context, resourceId, items);
        this.context = context;
        this.artiklList = items;
        // Both fields refer to the same list object until a filter publishes a new list.
        this.origArtiklList = items;
    }

    /*private view holder class*/
    private class ViewHolder
    {
        /**
         * Caches the four row TextViews so that a recycled row skips findViewById.
         */
        TextView txtArtiklId;
        TextView txtArtiklSifra;
        TextView txtNaziv;
        TextView txtCijena;
    }

    /**
     * Counts the filtered list, not the list given to the ArrayAdapter superclass.
     */
    public int getCount()
    {
        return artiklList.size();
    }

    public Artikl getItem(int position)
    {
        return artiklList.get(position);
    }

    public long getItemId(int position)
    {
        // The id is the item's hashCode rather than its position, so it stays with the item when
        // filtering shifts positions.
        return artiklList.get(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        Artikl p = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;

        // A row layout is inflated only when no recycled view is offered; its holder is stored as
        // the view tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.artikl_red, null);
            holder = new ViewHolder();

            holder.txtArtiklId = (TextView) convertView.findViewById(R.id.colArtiklId);
            holder.txtArtiklSifra = (TextView) convertView.findViewById(R.id.colArtiklSifra);
            holder.txtNaziv = (TextView) convertView.findViewById(R.id.colNazivArt);
            holder.txtCijena = (TextView) convertView.findViewById(R.id.colCijenaArt);
            convertView.setTag(holder);
        }
        else{
            // A recycled row reuses the holder saved in its tag.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtArtiklId.setText(String.valueOf(p.id));
        holder.txtArtiklSifra.setText(p.artikl);
        // The unit is appended only when jmj is non-empty, e.g. naziv "Kava" with jmj "kom" gives
        // "Kava (kom)".
        holder.txtNaziv.setText(p.naziv + (!TextUtils.isEmpty(p.jmj) ? " (" + p.jmj +")" : ""));
        // The BigDecimal-style price is turned into a double and formatted by
        // funkcije.formatHRiznos.
        holder.txtCijena.setText(funkcije.formatHRiznos(p.cijena.doubleValue(), true, 2));


        return convertView;
    }

    public void resetData() {
        // Restores the full list without notifying, so the view changes only after the next
        // notify.
        artiklList = origArtiklList;
    }

    @Override
    public Filter getFilter() {
        if (artiklFilter == null)
            artiklFilter = new ArtiklFilter();

        return artiklFilter;
    }

    private class ArtiklFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty input skips the scan and returns the full list.
            if (constraint != null && constraint.length() != 0) {
                List<Artikl> nArtiklList = new ArrayList<>();
                for (Artikl p : origArtiklList) {
                    // Matches when the upper-cased name contains the upper-cased input, e.g. "kav"
                    // matches "Kava", or when the barcode (null passed through ReplaceStringNull)
                    // equals the input exactly, ignoring case.
                    if (p.naziv.toUpperCase().contains(constraint.toString().toUpperCase()) || funkcije.ReplaceStringNull(p.barcode).toUpperCase().equals(constraint.toString().toUpperCase()))
                        nArtiklList.add(p);
                }
                results.values = nArtiklList;
                results.count = nArtiklList.size();
            } else {
                // Ako je unos prazan..  vrati originalnu listu
                results.values = origArtiklList;
                results.count = origArtiklList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps in the filtered list.
            artiklList = (List<Artikl>) results.values;
            // No matches invalidate the data set; otherwise the list is redrawn as changed.
            if (results.count == 0)
                notifyDataSetInvalidated();
            else {
                notifyDataSetChanged();
            }

        }

    }
}

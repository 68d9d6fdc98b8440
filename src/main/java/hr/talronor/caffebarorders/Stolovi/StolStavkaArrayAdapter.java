/*
 * Binds each StolStavka of a table's order to one row of the stol_stavka_row layout for a
 * ListView. Row views are reused through a ViewHolder stored in the view's tag. getView formats
 * quantity and price, and shows a group heading only when the item has a non-empty title. It tints
 * printed items green and forwards clicks on the quantity and name areas to the parent ListView's
 * item click, so the host can tell the two apart by view id. Rows are read from dataList, which
 * starts as the list passed in; resetData points it back at origDataList.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.funkcije;
import hr.talronor.caffebarorders.klase.StolStavka;

import java.text.DecimalFormat;
import java.util.List;

public class StolStavkaArrayAdapter extends ArrayAdapter<StolStavka> implements Filterable {

    /**
     * Holds the child views of one inflated row, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView colArtiklNaziv;
        TextView colArtklSifra;
        TextView colArtklCijena;
        TextView colArtklNapomena;
        TextView colKolicina;
        TextView colRbr;
        TextView colJmjTxt;
        TextView colStavkaStolId;
        TextView colGrupaNarudzba;
        TextView colIzlazKljuc;
        TextView colIzlazStavka;
        LinearLayout llKolicina;
        LinearLayout llNazivArtikl;
        LinearLayout llGrupaOznaka;
    }

    Context context;
    /**
     * The list that getCount, getItem and getView read from; at construction it is the same
     * reference as origDataList.
     */
    private List<StolStavka> dataList;
    private List<StolStavka> origDataList;
    private Filter clsFilter;

    public StolStavkaArrayAdapter(Context context, int resource, List<StolStavka> items) {
        super(context, resource, items);
        this.context = context;
        this.dataList = items;
        this.origDataList = items;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public StolStavka getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so it is only as stable as StolStavka.hashCode
        // is.
        return dataList.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final StolStavka p = dataList.get(position);
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated with a null parent, so the row layout's root layout parameters are not
            // resolved against the ListView.
            convertView = mInflater.inflate(R.layout.stol_stavka_row, null);
            holder = new ViewHolder();
            holder.colRbr = (TextView) convertView.findViewById(R.id.colRbr);
            holder.colArtiklNaziv = (TextView) convertView.findViewById(R.id.colArtiklNaziv);
            holder.colArtklSifra = (TextView) convertView.findViewById(R.id.colArtklSifra);
            holder.llKolicina = (LinearLayout) convertView.findViewById(R.id.llKolicina);
            holder.llNazivArtikl = (LinearLayout) convertView.findViewById(R.id.llNazivArtikl);
            holder.llGrupaOznaka = (LinearLayout) convertView.findViewById(R.id.llGrupaOznaka);
            holder.colKolicina = (TextView) convertView.findViewById(R.id.colKolicina);
            holder.colJmjTxt = (TextView) convertView.findViewById(R.id.colJmjTxt);
            holder.colStavkaStolId = (TextView) convertView.findViewById(R.id.colStavkaStolId);
            holder.colGrupaNarudzba = (TextView) convertView.findViewById(R.id.colGrupaNarudzba);
            holder.colIzlazKljuc = (TextView) convertView.findViewById(R.id.colStavkaIzlazKljuc);
            holder.colIzlazStavka = (TextView) convertView.findViewById(R.id.colStavkaIzlazStavka);
            holder.colArtklNapomena = (TextView) convertView.findViewById(R.id.colArtklNapomena);
            holder.colArtklCijena = (TextView) convertView.findViewById(R.id.colArtklCijena);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.colRbr.setText(String.valueOf(p.getRbr()));
        // The pattern prints at most two fraction digits and drops trailing zeros, so 2.0 shows as
        // "2" and 1.50 as "1.5"; the separator follows the default locale.
        DecimalFormat formatKol = new DecimalFormat("#####0.##");
        String decBezNula = formatKol.format(funkcije.zaokruzi(p.getKolicina(), 3));
        holder.colKolicina.setText(decBezNula);
        holder.colArtiklNaziv.setText(p.getNazivArtikl());
        holder.colArtklSifra.setText(p.getSifra());
        holder.colJmjTxt.setText(p.getJmj());
        holder.colArtklNapomena.setText(p.getNapomena());
        holder.colStavkaStolId.setText(String.valueOf(p.getStolId()));

        // StolUnos.loadStavkeStola sets a title only on the first item of each order, so the
        // heading strip appears once per group and is hidden on recycled rows otherwise.
        if (!TextUtils.isEmpty(p.getTitle())) {
            holder.colGrupaNarudzba.setText(p.getTitle());
            holder.llGrupaOznaka.setVisibility(View.VISIBLE);
        } else
            holder.llGrupaOznaka.setVisibility(View.GONE);

        holder.colIzlazKljuc.setText(String.valueOf(p.getIzlazKljuc()));

        // A zero or negative price leaves the cell blank rather than showing "0".
        if (p.getCijena_m() > 0d) {
            holder.colArtklCijena.setText(funkcije.promjeniTockaZarez(funkcije.zaokruzi(p.getCijena_m(), 2)) + " " + funkcije.pubValuta);
        } else
            holder.colArtklCijena.setText("");

        // izlazStavka is shown in parentheses only when positive; otherwise the cell is cleared so
        // a recycled row keeps no old value.
        if (p.getIzlazStavka() > 0) {
            holder.colIzlazStavka.setText("(" + String.valueOf(p.getIzlazStavka()) + ")");
        } else
            holder.colIzlazStavka.setText("");

        // izgled ako je ispisano
        if (p.getIspisano() > 0) {
            // The else branch must reset to white, because a recycled row would otherwise keep the
            // green of a printed item.
            holder.llNazivArtikl.setBackgroundColor(context.getResources().getColor(R.color.colorLightGreen));
        } else {
            holder.llNazivArtikl.setBackgroundColor(Color.WHITE);
        }

        // event listners - proxy
        holder.llKolicina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });
        // Both listeners pass the tapped child v, not the row, to performItemClick, so the
        // ListView's OnItemClickListener receives llKolicina or llNazivArtikl as the view and can
        // branch on its id. They are set again on every bind so that a recycled row reports its
        // current position. The cast assumes this adapter is only attached to a ListView.
        holder.llNazivArtikl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) parent).performItemClick(v, position, 0);
            }
        });

        return convertView;
    }

    /**
     * Only reassigns the list reference; it does not call notifyDataSetChanged, so the ListView
     * redraws only when something else triggers it.
     */
    public void resetData() {
        dataList = origDataList;
    }
}

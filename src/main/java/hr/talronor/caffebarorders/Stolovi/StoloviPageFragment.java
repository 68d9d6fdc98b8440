/*
 * Lists one location's tables and turns a tap into the working table. On each resume it loads the
 * location's tables through StoloviAkcija, finds the row whose id matches RadniStol.STOL and
 * scrolls it into view. A tap reads the id from the row's colStolId text and sets RadniStol.STOL
 * to the matching table, ready for a new order. It then reports the id to the host activity, which
 * must implement OnStolSelectedListener.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.funkcije;
import hr.talronor.caffebarorders.klase.Stol;

import java.util.ArrayList;

public class StoloviPageFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Tables last loaded for lokacija; OdaberiStol searches this list.
     */
    ArrayList<Stol> stolovi;
    /**
     * Position of RadniStol.STOL in stolovi, or -1 when it is absent.
     */
    int indexKliknut;
    StolArrayAdapter adapter;
    ListView lista;
    private ViewPager viewPager;
    private OnStolSelectedListener mListener;
    /**
     * Location id read from the "lokacija" argument; Bundle.getInt gives 0 when the key is
     * missing.
     */
    int lokacija;
    Context mcontext;

    public static StoloviPageFragment newInstance(int sectionNumber) {
        StoloviPageFragment fragment = new StoloviPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public StoloviPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt(ARG_SECTION_NUMBER); //current page number
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_stolovi_page, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lista = (ListView) view.findViewById(R.id.listStolovi);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // The id is taken from the row's colStolId text rather than from the position.
                String stolId = ((TextView) view.findViewById(R.id.colStolId)).getText().toString();
                OdaberiStol(stolId);
            }
        });

     lokacija = getArguments().getInt("lokacija");

        }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
        // The host must implement OnStolSelectedListener, or attaching throws.
        if (context instanceof OnStolSelectedListener) {
            mListener = (OnStolSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDocumentItemAddedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
            // Reloads on every resume, after onViewCreated has set lista and lokacija.
            popuniStolove(lokacija);
        super.onResume();
    }

    /**
     * Builds a fresh adapter over the location's tables each call; if loading fails, the error is
     * toasted and the previous adapter stays.
     */
    private void popuniStolove(int zaLokaciju) {
        final int[] top = {-1}; // This keeps track of the top of the selected view on screen
        try {
            try {
                StoloviAkcija stoloviAkcija = new StoloviAkcija(getActivity());
                stolovi = stoloviAkcija.dohvatiLokalnoStolove(zaLokaciju);

                indexKliknut = -1;

                int pos = 0;
                if(RadniStol.STOL != null) {
                    for (Stol s : stolovi) {
                        if (s.getId() == RadniStol.STOL.getId()) {
                            indexKliknut = pos;
                            break;
                        }
                        pos++;
                    }
                }

                adapter = new StolArrayAdapter(getActivity(), R.layout.stol_row, stolovi) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View renderer = super.getView(position, convertView, parent);
                        if (indexKliknut > -1 && position == indexKliknut) {
                            // Records the selected row's offset from the list's top padding
                            // whenever that row is rendered.
                            top[0] = renderer == null ? 0 : renderer.getTop() - lista.getPaddingTop();
                        }
                        return renderer;
                    }
                };
                lista.setAdapter(adapter);

            } catch (Exception ex) {
                Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
            }
        } finally {
        }
        // Highlight the selected item, and put it at the top of the ListView
        try {
            // Uses whatever offset getView has recorded so far, or -1 if the selected row has not
            // been rendered yet.
            if (indexKliknut > -1)
                lista.setSelectionFromTop(indexKliknut, top[0]);
        } catch (Exception ex) {
        }

    }

    /**
     * Starts from a new blank Stol, so an unmatched id leaves an empty working table. A matched
     * table gets the global warehouse, a cleared change flag, order number 1 and a non-null item
     * list. Any non-empty id is reported to the listener whether or not it matched; an empty id
     * toasts and returns false.
     */
    private boolean OdaberiStol(String stolId) {
        RadniStol.STOL = new Stol();
        if(!TextUtils.isEmpty(stolId)) {
            int intStol = Integer.valueOf(stolId);
            for (Stol s : stolovi) {
                if (s.getId() == intStol) {
                    RadniStol.STOL = s;
                    RadniStol.STOL.setSkladiste(funkcije.pubSkladiste);
                    RadniStol.STOL.setImaPromjena(false);
                    Stol.trenutnaNarudzba = 1;
                    if (RadniStol.STOL.getStavke() == null)
                        RadniStol.STOL.setStavke(new ArrayList<>());
                    break;
                }
            }
            mListener.onStolSelected(intStol);
            return  true;
        }
        Toast.makeText(getActivity(), "Problem kod odabira stola.", Toast.LENGTH_SHORT).show();
        return false;
    }

    public interface OnStolSelectedListener {
        void onStolSelected(int stolId);
    }

    /**
     * Runs the same reload as onResume, for callers outside the lifecycle.
     */
    public void startLokacijaRefresh() {
        popuniStolove(lokacija);
    }
}

/*
 * Shows the articles of one group as a tappable list and adds a tapped article to the working
 * table held in RadniStol.STOL. The group code arrives in the "grupa" argument. popuniArtikle
 * builds a name-sorted list for that group and a name-sorted list of every article; the search box
 * filters the second list and switches the ListView to it. A tap reads the article id from the
 * row, DodajStavku looks the article up, and zavrsiDodavanjeStavke either raises the quantity of
 * the last unsent item or appends a new one. After each addition the host activity, which must
 * implement OnDocumentItemAddedListener, is told the table id.
 */
package hr.talronor.caffebarorders.Grupe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import hr.talronor.caffebarorders.ArtiklArrayAdapter;
import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.Stolovi.RadniStol;
import hr.talronor.caffebarorders.Stolovi.Stolovi;
import hr.talronor.caffebarorders.Stolovi.StoloviAkcija;
import hr.talronor.caffebarorders.content.ArtikliContent;
import hr.talronor.caffebarorders.funkcije;
import hr.talronor.caffebarorders.klase.Artikl;
import hr.talronor.caffebarorders.klase.Stol;
import hr.talronor.caffebarorders.klase.StolStavka;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class GrupaPageFragment extends Fragment {

    /**
     * Articles of this page's group only, sorted by name; backs adapter, which is the list shown
     * first.
     */
    ArrayList<Artikl> artikli;
    /**
     * Every article regardless of group, sorted by name; backs adapterAll, which the search box
     * filters, so a search reaches beyond the current group.
     */
    ArrayList<Artikl> artikliAll;
    ListView lista;
    Context context;
    StoloviAkcija stoloviAkcija;
    ArtiklArrayAdapter adapterAll;
    ArtiklArrayAdapter adapter;
    /**
     * Search menu item, kept so onPause and onDetach can hide it when this page goes away.
     */
    MenuItem itemSearch;

    /**
     * The host activity, set in onAttach and cleared in onDetach; zavrsiDodavanjeStavke calls it
     * after every added item.
     */
    private OnDocumentItemAddedListener mListener;


    public GrupaPageFragment() {
        // Required empty public constructor
    }

    public static GrupaPageFragment newInstance() {
        GrupaPageFragment fragment = new GrupaPageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the search item never reaches the
        // action bar.
        this.setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_grupa_page, container, false);
        context = getActivity();

        stoloviAkcija = new StoloviAkcija(context);

        lista = (ListView) view.findViewById(R.id.listArtikli);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Animation animation = new AlphaAnimation(0.53f, 1.20f); // Short flash on the touched row
                animation.setDuration(2000); // duration - two seconds
                view.startAnimation(animation);
                // The id is read from the row's colArtiklId text rather than from position, so it
                // matches whichever adapter currently fills the list, the group list or the
                // filtered all-articles list.
                String artiklId = ((TextView) view.findViewById(R.id.colArtiklId)).getText().toString();

                DodajStavku(artiklId);
            }

        });
        // Set by GrupeFragmentAdapter from the group's sifra; a missing key reads as 0, and 0 or
        // less leaves the list without an adapter.
        int zaGrupu = getArguments().getInt("grupa");

        if (zaGrupu > 0) {
            popuniArtikle(zaGrupu);
        }

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface; any other activity fails here with a
        // RuntimeException instead of on the first tap.
        if (context instanceof OnDocumentItemAddedListener) {
            mListener = (OnDocumentItemAddedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDocumentItemAddedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
            /// Ovom linijom se skriva tipkovnica pri promjeni na neki drugi fragment
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Hides the search item so it does not linger on the action bar once this page is
        // detached.
        if (itemSearch!=null){
            itemSearch.setVisible(false);
        }

    }

    @Override
    public void onPause(){
        super.onPause();
        //Ovom linijom se skriva tipkovnica pri promjeni na neki drugi fragment
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (itemSearch!=null){
            itemSearch.setVisible(false);
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so each call leaves just the search
        // item.
        menu.clear();
        inflater.inflate(R.menu.search_artikl,menu);
        itemSearch = menu.findItem(R.id.action_search);
        // The cast requires the host to be a Stolovi activity; the action bar's themed context
        // gives the search box the bar's styling.
        final SearchView searchView = new SearchView(((Stolovi) context).getSupportActionBar().getThemedContext());
        itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemSearch.setActionView(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                    // Every keystroke filters the all-articles list and swaps it into the
                    // ListView, so once typing starts the list is no longer limited to this group;
                    // returning false leaves the SearchView's default handling in place.
                    adapterAll.getFilter().filter(newText);
                    lista.setAdapter(adapterAll);

                return false;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
    /**
     * Popunjavanje artikala po odabiru grupe
     */

    private void popuniArtikle(int zaGrupu) {
        try {
            artikli = new ArrayList<Artikl>();
            artikliAll = new ArrayList<Artikl>();
            // One pass over all articles fills both lists, each entry being a fresh Artikl built
            // from the source's fields.
            for (Artikl p : ArtikliContent.ARTIKL_SIFRA.values()) {
                if (p.grupa == zaGrupu) {
                    artikli.add(new Artikl(p.artikl, p.naziv, p.cijena, p.barcode, p.id, p.jmj, p.grupa, p.grupanaziv, p.unos_kolicine));
                }
                artikliAll.add(new Artikl(p.artikl, p.naziv, p.cijena, p.barcode, p.id, p.jmj, p.grupa, p.grupanaziv, p.unos_kolicine));
            }
            // Both lists are sorted before their adapters are created, so each adapter starts in
            // name order.
            Collections.sort(artikli, new ArtiklNazivComparator());
            adapter = new ArtiklArrayAdapter(getActivity(), R.layout.artikl_red, artikli);
            Collections.sort(artikliAll, new ArtiklNazivComparator());
            adapterAll = new ArtiklArrayAdapter(getActivity(), R.layout.artikl_red, artikliAll);


            lista.setAdapter(adapter);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Funkcija koja se poziva iz touch handlera kada se odabere artikl.
     *
     * @param artiklIdString String id odabranog artikla
     * @return true ako je id artikla zadan
     */
    private boolean DodajStavku(String artiklIdString) {
        // A null or empty id adds nothing and returns false. Otherwise the id is parsed and turned
        // back into a string for the lookup, so "007" is looked up as "7"; a non-numeric id throws
        // NumberFormatException.
        if (artiklIdString != null && !artiklIdString.equals("")) {

            int artiklId = Integer.parseInt(artiklIdString);
            Artikl artikl = ArtikliContent.getItemByKljucArtikl(String.valueOf(artiklId));
            // Articles flagged unos_kolicine are not added here, yet the method still returns
            // true; every other article is added with quantity 1.
            if (!artikl.unos_kolicine) {

                zavrsiDodavanjeStavke(artiklId, 1D);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds kolicina of the article to RadniStol.STOL, which must be set, because a new item is
     * built from its id. The scan finds the highest rbr so a new item gets the next row number:
     * items with rbr 1, 2 and 4 give 5.
     */
    private void zavrsiDodavanjeStavke(int artiklId, double kolicina) {
        StolStavka stavka = null;
        int maxNarudzba = 0;
        int maxRbr = 0;
        int stSize = 0;
        if (RadniStol.STOL != null && RadniStol.STOL.getStavke() != null) {
            stSize = RadniStol.STOL.getStavke().size();
            for (StolStavka st : RadniStol.STOL.getStavke()) {
                if (st.getNarudzba() > maxNarudzba) {
                    maxNarudzba = st.getNarudzba();
                }
                if ((st.getIzlazKljuc() > 0) && st.getNarudzba() > maxNarudzba) {
                    maxNarudzba = st.getNarudzba();
                }
                if (st.getRbr() > maxRbr) {
                    maxRbr = st.getRbr();
                }
            }
        }

        // Shared static order number given to new items; 0 is treated as the first order and
        // written back as 1.
        int narudzba = Stol.trenutnaNarudzba;
        if (narudzba == 0) {
            narudzba = 1;
            Stol.trenutnaNarudzba = 1;
        }

        Artikl artikl = ArtikliContent.getItemByKljucArtikl(String.valueOf(artiklId));

        // Isti artikl kao zadnja neposlana stavka samo povecava kolicinu
        if (stSize > 0) {
            StolStavka zadnjaStavka = RadniStol.STOL.getStavke().get(stSize - 1);
            // Only the very last item can absorb the tap, and only while its izlazKljuc is 0;
            // codes compare case-insensitively, so "KAVA" matches "kava". Tapping A, B, A gives
            // three items, while A, A gives one item with quantity 2.
            if ((zadnjaStavka.getIzlazKljuc() == 0) && (zadnjaStavka.getSifra().toLowerCase().equals(artikl.artikl.toLowerCase()))) {
                zadnjaStavka.setKolicina(zadnjaStavka.getKolicina() + kolicina);
                stavka = zadnjaStavka;
            }
        }
        if (stavka == null) {
            // Each new item gets a random GUID, which setZadnjeDodanaStavka then records as the
            // last added item.
            String stGuid = UUID.randomUUID().toString();
            stavka = new StolStavka(0, RadniStol.STOL.getId(), maxRbr + 1, funkcije.pubSkladiste,
                    artikl.artikl, "", kolicina, funkcije.pubKorisnik, "", artikl.cijena.doubleValue(), "", "", artikl.naziv, "", artikl.jmj, 0, 0, 0D, "", narudzba, 0, stGuid);
            RadniStol.STOL.addStavka(stavka);
        }
        // Both flags are set on merge and on append alike, and then the host is told which table
        // changed.
        RadniStol.STOL.setImaPromjena(true);
        RadniStol.STOL.setZadnjeDodanaStavka(stavka.getStavkaGuid());

        mListener.OnDocumentItemAdded(RadniStol.STOL.getId());
    }

    /**
     * Klasa kojom se sortira lista artikala po nazivu artikala.
     */
    public class ArtiklNazivComparator implements Comparator<Artikl> {
        @Override
        public int compare(Artikl left, Artikl right) {
            // Case-insensitive name order, so "espresso" sorts before "Kava".
            return left.naziv.compareToIgnoreCase(right.naziv);
        }
    }

    /**
     * Implemented by the host activity; receives the working table's id after every added item.
     */
    public interface OnDocumentItemAddedListener {
        void OnDocumentItemAdded(int stolId);
    }
}

/*
 * Hosts article selection for one table: a ViewPager with one page per group of a category, a
 * spinner listing the same groups, a frame showing the last added item with a remove button, and
 * an OK button. The spinner and the pager move each other, and the noAction flag stops each from
 * echoing the other's change back. Table number and category come from the newInstance arguments,
 * and RefreshArtikli switches to another category later. PrikaziZadnjuStavku and
 * obrisiZadnjuStavku read and change the shared RadniStol.STOL, and OK hands control back to the
 * host through OnOdabirArtiklaGotovoEventListener.
 */
package hr.talronor.caffebarorders.Grupe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.Stolovi.RadniStol;
import hr.talronor.caffebarorders.content.GrupaContent;
import hr.talronor.caffebarorders.klase.Grupa;
import hr.talronor.caffebarorders.klase.SpinnerItem;
import hr.talronor.caffebarorders.klase.StolStavka;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link GrupePagerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GrupePagerFragment extends Fragment {
    private static final String ARG_STOL = "stol";
    private static final String ARG_KAT = "kategorija";

    /**
     * Table number, read only for the activity title; 0 when no arguments were given.
     */
    private int stol;
    /**
     * Category whose groups fill both the spinner and the pager; RefreshArtikli replaces it.
     */
    private int kategorija;
    private ViewPager viewPager;
    private GrupeFragmentAdapter grupeFragmentAdapter;
    Spinner spinner;
    ArrayAdapter spinnerArrayAdapter;
    ArrayList<SpinnerItem> comboGrupe;
    Button dodOk;
    Button dodUkloni;
    RelativeLayout dodOkvir;
    TextView dodArtikl;
    TextView dodKolicina;
    Context context;
    private boolean isTabletLayer;
    /**
     * Guards against the spinner/pager feedback loop: whichever of the two moves first sets it, so
     * the other's listener skips its own move; onItemSelected clears it.
     */
    private boolean noAction = false;
    private long mLastClickTime = 0;

    private OnOdabirArtiklaGotovoEventListener mListener;

    public GrupePagerFragment() {
    }

    public static GrupePagerFragment newInstance(int stol, int kategorija) {
        GrupePagerFragment fragment = new GrupePagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STOL, stol);
        args.putInt(ARG_KAT, kategorija);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stol = getArguments().getInt(ARG_STOL);
            kategorija = getArguments().getInt(ARG_KAT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment


        View view = inflater.inflate(R.layout.fragment_grupe_pager, container, false);


        context = getActivity();
        isTabletLayer = getResources().getBoolean(R.bool.twoPaneMode);

        spinner = (Spinner) view.findViewById(R.id.spinner);
        postaviSpinner();

        dodOkvir = (RelativeLayout) view.findViewById(R.id.dodOkvir);
        dodArtikl = (TextView) view.findViewById(R.id.dodArtikl);
        dodKolicina = (TextView) view.findViewById(R.id.dodKolicina);
        dodUkloni = (Button) view.findViewById(R.id.dodUkloni);
        // Removes the last item of the working table and hides the frame.
        dodUkloni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obrisiZadnjuStavku();
            }
        });
        // The last-item frame starts empty; prikaziZadnjuStavku shows it after an item is added.
        dodArtikl.setVisibility(View.GONE);
        dodKolicina.setVisibility(View.GONE);
        dodUkloni.setVisibility(View.GONE);


        dodOk = (Button) view.findViewById(R.id.dodOk);
        dodOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zavrsiStol();
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.pager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        grupeFragmentAdapter = new GrupeFragmentAdapter(getChildFragmentManager(), kategorija );
        viewPager.setAdapter(grupeFragmentAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                // Keep the spinner in step with the selected page
                if (!noAction){
                    // Swiping to page 3 sets the flag and moves the spinner to 3; the spinner's
                    // onItemSelected then skips setCurrentItem and clears the flag.
                    noAction = true;
                    spinner.setSelection(position);
                }
            }

            // This method will be invoked when the current page is scrolled
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }


            // Called when the scroll state changes:
            // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Switches to another category: rebuilds the spinner's group list and gives the pager a fresh
     * adapter, which recreates its pages for the new groups.
     */
    public void RefreshArtikli( int zaKat){
        kategorija = zaKat;
        postaviSpinner();
        grupeFragmentAdapter = new GrupeFragmentAdapter(getChildFragmentManager(), kategorija );
        viewPager.setAdapter(grupeFragmentAdapter);

    }

    /**
     * Shows the last item of RadniStol.STOL in the bottom frame; nothing happens when the table or
     * its item list is missing or empty.
     */
    public void PrikaziZadnjuStavku( int stol){
        if (RadniStol.STOL != null && RadniStol.STOL.getStavke() != null) {
            if (RadniStol.STOL.getStavke().size() > 0){

                StolStavka stavka = RadniStol.STOL.getStavke().get(RadniStol.STOL.getStavke().size() -1);
                prikaziZadnjuStavku(stavka);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface; any other activity fails here with a
        // RuntimeException.
        if (context instanceof OnOdabirArtiklaGotovoEventListener) {
            mListener = (OnOdabirArtiklaGotovoEventListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOdabirArtiklaGotovoEventListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // Gives a title such as "Stol 5" for table 5.
        getActivity().setTitle("Stol " + String.valueOf(stol));
        super.onResume();
    }
    /**
     * Završetak dodavanja artikala na stol
     */
    private void zavrsiStol() {
        // Hides the keyboard before the host takes over, then reports completion with true.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mListener.onOdabirArtiklaGotovEvent(true);
    }

    private void postaviSpinner(){
        ucitajGrupe();
        spinnerArrayAdapter = new ArrayAdapter<SpinnerItem>(context, R.layout.custom_simple_spinner_item, comboGrupe);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Styles the chosen entry's view white and single-line; the null check skips
                // styling when the spinner has no selected view.
                if (spinner.getSelectedView() != null){
                    TextView t = (TextView) spinner.getSelectedView();
                    t.setTextColor(getResources().getColor(android.R.color.white));
                    t.setSingleLine(true);
                }
                // Choosing group 2 in the spinner sets the flag, and setCurrentItem(2) fires
                // onPageSelected, which then leaves the spinner alone.
                if (!noAction){
                    noAction = true;
                    viewPager.setCurrentItem(position);
                }
                // Cleared on every selection, whether this call moved the pager or was itself the
                // echo of a page change.
                noAction = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    private void ucitajGrupe() {
        comboGrupe = new ArrayList<SpinnerItem>();
        // Uses the same category collection and iteration order as GrupeFragmentAdapter, so
        // spinner position i names page i; the spinner item id is the group's id, while the pages
        // use its sifra.
        for (Grupa p : GrupaContent.GRUPE.get(kategorija)) {
            comboGrupe.add(new SpinnerItem(String.valueOf(p.id), p.naziv,""));
        }
    }

    private void prikaziZadnjuStavku(StolStavka stavka) {
        dodArtikl.setText(stavka.getNazivArtikl());
        // The quantity is shown with an "x " prefix next to the article name.
        dodKolicina.setText("x " + String.valueOf(stavka.getKolicina()));
        dodArtikl.setVisibility(View.VISIBLE);
        dodKolicina.setVisibility(View.VISIBLE);
        dodUkloni.setVisibility(View.VISIBLE);
        Animation animation1 = new AlphaAnimation(0.53f, 1.20f); // Short flash of the frame
        animation1.setDuration(1000); // duration - one second
        dodOkvir.startAnimation(animation1); // Set animation to your VIEW
    }
    private void obrisiZadnjuStavku() {

        if (RadniStol.STOL != null && RadniStol.STOL.getStavke() != null) {
            if (RadniStol.STOL.getStavke().size() > 0){
                int stSize = RadniStol.STOL.getStavke().size();
                StolStavka zadnjaStavka = RadniStol.STOL.getStavke().get(stSize -1);
                // Removes the whole last item, not one unit: after three taps on the same article,
                // the merged item with quantity 3 is dropped at once.
                RadniStol.STOL.removeStavka(zadnjaStavka);
                // Clears and hides the frame so it no longer shows the removed item; it stays
                // hidden even when earlier items remain.
                dodArtikl.setText("");
                dodKolicina.setText("");
                dodArtikl.setVisibility(View.GONE);
                dodKolicina.setVisibility(View.GONE);
                dodUkloni.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Implemented by the host; called with true when the OK button ends article selection.
     */
    public interface OnOdabirArtiklaGotovoEventListener {
        void onOdabirArtiklaGotovEvent(Boolean gotovo);
    }
}

/*
 * Shows the items of the working table held in RadniStol.STOL, grouped by order number and
 * followed by a total. Each onResume reloads the list: items are sorted by order number, the first
 * item of each order gets a heading title, the scroll position is kept, and the view jumps to the
 * last added item. The buttons and taps on a row's name set RadniStol.STOL.trenutnaNarudzba and
 * then ask the host activity, through OnNewArtiklListener, to open article entry. Taps on a row's
 * quantity open a dialog that edits the quantity and note. Items with ispisano equal to 1 are
 * refused by these edits. The host must implement OnNewArtiklListener, or onAttach throws.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.content.ArtikliContent;
import hr.talronor.caffebarorders.content.RaznoContent;
import hr.talronor.caffebarorders.funkcije;
import hr.talronor.caffebarorders.klase.Artikl;
import hr.talronor.caffebarorders.klase.RaznoRed;
import hr.talronor.caffebarorders.klase.SpinnerItem;
import hr.talronor.caffebarorders.klase.Stol;
import hr.talronor.caffebarorders.klase.StolStavka;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StolUnos extends Fragment {
    private static final String ARG_STOL = "stol";
    public final static int REQUEST_CODE = 14;
    public final static int RESULT_CODE = 4;
    /**
     * Table number used in the screen title; it is set from the arguments or by StartLoadStavke.
     */
    private int stol;
    TextView colUkupno;
    Context context;
    Button btnNovaNarudzba;
    Button btnNovaStavka;
    ListView lista;
    StolStavkaArrayAdapter adapter;
    List<String> grupeNaslov;
    /**
     * The list returned by RadniStol.STOL.getStavke() at the last reload. ListView positions index
     * into it directly, because the adapter is built over this same list.
     */
    ArrayList<StolStavka> stavke;
    private boolean isTabletLayer;
    StoloviAkcija stoloviAkcija;

    public StolUnos() {
        // Required empty public constructor
    }

    /**
     * The table number goes into the arguments, so onCreate can read it back after the fragment is
     * recreated.
     */
    public static StolUnos newInstance(int stol) {
        StolUnos fragment = new StolUnos();
        Bundle args = new Bundle();
        args.putInt(ARG_STOL, stol);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.stol = getArguments().getInt(ARG_STOL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stol_unos, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        this.isTabletLayer = getResources().getBoolean(R.bool.twoPaneMode);

        context = getActivity();
        stoloviAkcija = new StoloviAkcija(context);

        colUkupno = (TextView) view.findViewById(R.id.colUkupno);
        // Placeholder shown until loadStavkeStola computes the real total.
        colUkupno.setText("0,00");

        btnNovaNarudzba = (Button) view.findViewById(R.id.btnNovaNarudzba);
        btnNovaNarudzba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true makes dodavanjeArtikala start a new order number before opening article
                // entry.
                dodavanjeArtikala(true);
            }
        });

        btnNovaStavka = (Button) view.findViewById(R.id.btnNovaStavka);
        // Runs here and again in onResume, because the current order may change while article
        // entry is open.
        odrediTextNovaStavka();
        btnNovaStavka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dodavanjeArtikala(false);
            }
        });

        lista = (ListView) view.findViewById(R.id.stavkeLista);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // position matches an index in stavke because the adapter was built over that
                // list; indexOf returns the first element equal to it.
                StolStavka stolStavka = stavke.get(position);
                if (stolStavka != null) {
                    int pos = stavke.indexOf(stolStavka);
                    long viewId = view.getId();
                    // view is the child passed on by the adapter's proxy listeners. A tap
                    // elsewhere on the row delivers the row view, which matches neither id and
                    // only runs the fade.
                    if (viewId == R.id.llNazivArtikl) {
                        // odabir narudzbe stavke kao trenutne
                        promjeniNarudzbu(pos);
                    } else if (viewId == R.id.llKolicina) {
                        editStavka(pos);
                    }
                    // Brief fade of the tapped view over one second as visual feedback.
                    AlphaAnimation animation1 = new AlphaAnimation(0.53f, 1.2f);
                    animation1.setDuration(1000);
                    view.startAnimation(animation1);
                }
            }
        });
    }

    // invoked by fragment activity
    public interface OnNewArtiklListener {
        void onNewArtiklListener();

    }

    private OnNewArtiklListener mListener;

    public void onNewArtiklListener() {
        if (mListener != null) {
            mListener.onNewArtiklListener();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast on attach, because dodavanjeArtikala calls mListener without a null check.
        if (context instanceof OnNewArtiklListener) {
            mListener = (OnNewArtiklListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnNewArtiklListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity is not kept; dodavanjeArtikala must therefore only run
        // while the fragment is attached.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActivity().setTitle("Stol " + String.valueOf(stol));
        // Makes sure RadniStol.STOL is never null for the calls below; loadStavkeStola still
        // returns early if the item list is null.
        if (RadniStol.STOL == null)
            RadniStol.STOL = new Stol();
        odrediTextNovaStavka();
        loadStavkeStola();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_stol_unos, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both home and action_zavrseno simply go back to the previous screen.
        if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else if (itemId == R.id.action_customer) {
            DodajKupca();
            return true;
        } else if (itemId == R.id.action_delete) {
            return true;
        } else if (itemId == R.id.action_zavrseno) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens KupacDialogFragment for the current table's id. Any earlier "kupacdialog" is removed
     * in the same transaction, and the transaction is added to the back stack so Back closes the
     * dialog.
     */
    private void DodajKupca() {
        if (RadniStol.STOL == null) {
            Toast.makeText(context, "Problem: nema aktivnog stola za unos podataka.", Toast.LENGTH_SHORT).show();
            return;
        }

        KupacDialogFragment dialogFragment = new KupacDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("notAlertDialog", true);
        bundle.putInt("stolId", RadniStol.STOL.getId());
        dialogFragment.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // Create and show the dialog.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("kupacdialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        dialogFragment.show(ft, "kupacdialog");
    }

    /**
     * Shows the current order on the button, for example "NARUDŽBA 3" when trenutnaNarudzba is 3.
     */
    private void odrediTextNovaStavka() {
        if (RadniStol.STOL != null) {
            btnNovaStavka.setText("NARUDŽBA " + String.valueOf(RadniStol.STOL.trenutnaNarudzba));
        }
        else {
            btnNovaStavka.setText("NARUDŽBA ");
        }
    }

    /**
     * Lets the host switch the table number and reload; the items themselves still come from
     * RadniStol.STOL.
     */
    public void StartLoadStavke(int stol) {
        this.stol = stol;
        loadStavkeStola();
    }

     /**
      * With novaNarudzba the current order becomes the highest existing order plus one: orders 1,
      * 1, 2 give 3, and a table with no items gives 1. Either way the host is then asked to open
      * article entry. This requires RadniStol.STOL and mListener to be non-null.
      */
     private void dodavanjeArtikala(boolean novaNarudzba) {
        if (novaNarudzba) {
            int maxNarudzba = 0;
            for (StolStavka st : RadniStol.STOL.getStavke()) {
                if (st.getNarudzba() > maxNarudzba) {
                    maxNarudzba = st.getNarudzba();
                }
            }
            RadniStol.STOL.trenutnaNarudzba = maxNarudzba + 1;
        }
        mListener.onNewArtiklListener();
    }

    /**
     * The first visible index and its pixel offset are captured before the adapter is replaced, so
     * the view can be restored afterwards. For example, a first child at top -25 with padding 0
     * gives top -25. Any exception leaves index 0 and top -1.
     */
    private void loadStavkeStola() {
        int index = 0;
        int top = -1;
        try {
            index = lista.getFirstVisiblePosition();
            View v = lista.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - lista.getPaddingTop());
        }
        catch (Exception ise) {
        }

        stavke = RadniStol.STOL.getStavke();
        if (stavke == null) {
            return;
        }

        // Orders are compared as text, so order 10 sorts before 2. Collections.sort is stable, so
        // items keep their existing sequence within an order.
        Collections.sort(stavke, new StolStavkaOrderComparator());

        int itemPosition = -1;
        String zadnjiGuid = RadniStol.STOL.getZadnjeDodanaStavka();
        ArrayList<String> kontrola = new ArrayList<>();
        double ukupno = 0;
        // Only the first item of each order number gets the "NARUDŽBA n" title and the rest get
        // "". kontrola remembers which titles have been used, so the adapter shows one heading per
        // group.
        for (StolStavka s:stavke) {
            String dictKey = "NARUDŽBA " + s.getNarudzba();
            if (!kontrola.contains(dictKey)) {
                kontrola.add(dictKey);
                s.setTitle(dictKey);
            } else s.setTitle("");

            // Finds the last added item by GUID, ignoring case; itemPosition is its index in the
            // sorted list.
            if (!TextUtils.isEmpty(zadnjiGuid)) {
                if (zadnjiGuid.equalsIgnoreCase(s.getStavkaGuid())) {
                    itemPosition = stavke.indexOf(s);
                }
            }

            // Each line's quantity times price passes through funkcije.zaokruzi with 2 before it
            // is added, so the total is built from the per-line values.
            ukupno += funkcije.zaokruzi((s.getKolicina() * s.getCijena_m()), 2);
        }

        // A new adapter is created on every reload, which resets the scroll; setSelectionFromTop
        // then puts back the position captured above.
        adapter = new StolStavkaArrayAdapter(context, R.layout.stol_stavka_row, stavke);
        lista.setAdapter(adapter);
        lista.setSelectionFromTop(index, top);

        // After jumping to the last added item, the GUID is cleared so later reloads keep the
        // user's own scroll position.
        if (itemPosition > -1) {
            try {
                scrollListViewToPosition(itemPosition );
                RadniStol.STOL.setZadnjeDodanaStavka("");
            }
            catch (Exception e) {
                Log.e("LSTERR", e.getMessage());
            }
        }

        colUkupno.setText(funkcije.formatHRiznos(ukupno,false, 2));
    }

    /**
     * Posted to the list's queue, so setSelection runs after the ListView has handled the new
     * adapter.
     */
    private void scrollListViewToPosition(final int position) {
        lista.post(new Runnable() {
            @Override
            public void run() {
                lista.setSelection(position);
            }
        });
    }

    /**
     * Makes the tapped item's order the current one and then opens article entry for it. An item
     * with order 0 is moved to order 1, and that also becomes the current order.
     */
    private void promjeniNarudzbu(int positionclicked) {
        if (stavke == null) {
            return;
        }
        if (stavke.size() <= positionclicked) {
            return;
        }

        StolStavka stavkaList = stavke.get(positionclicked);
        if (stavkaList.getIspisano() == 1) {
            Toast.makeText(getActivity(), "Stavka je već poslana na ispis i ne može se mijenjati.", Toast.LENGTH_SHORT).show();
            return;
        }

        // promjeni trenutnu narudzbu
        RadniStol.STOL.trenutnaNarudzba = stavkaList.getNarudzba();
        if (RadniStol.STOL.trenutnaNarudzba == 0) {
            RadniStol.STOL.trenutnaNarudzba = 1;
            stavkaList.setNarudzba(1);
        }

        dodavanjeArtikala(false);
    }

    private void umanjiKolicinu(int positionclicked) {
        if (stavke == null)
            return;
        if (stavke.size() <= positionclicked)
            return;

        StolStavka stavkaList = stavke.get(positionclicked);
        if (stavkaList.getIspisano() == 1) {
            Toast.makeText(getActivity(), "Stavka je već poslana na ispis i ne može se mijenjati.", Toast.LENGTH_SHORT).show();
            return;
        }

        StolStavka stavkaDoc = null;
        for (StolStavka p : RadniStol.STOL.getStavke()) {
            if (p.getId() == stavkaList.getId()) {
                stavkaDoc = p;
                break;
            }
        }

        if (stavkaDoc != null) {
            double kol = stavkaList.getKolicina() - 1;
            if (kol <= 0.001d) {
                RadniStol.STOL.removeStavka(stavkaDoc);
                RadniStol.STOL.setImaPromjena(true);
            } else {
                stavkaDoc.setKolicina(kol);
                RadniStol.STOL.setImaPromjena(true);
            }
            loadStavkeStola();
        }
    }

    /**
     * Opens a dialog to change the quantity and note of the item at that position. Printed items
     * and out-of-range positions are refused before the dialog is built.
     */
    private void editStavka(final int positionclicked) {
        if (stavke == null)
            return;
        if (stavke.size() <= positionclicked)
            return;

        final StolStavka stavka = stavke.get(positionclicked);
        if (stavka.getIspisano() == 1) {
            Toast.makeText(getActivity(), "Stavka je već poslana na ispis i ne može se mijenjati.", Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.stol_stavka_edit);
        dialog.setTitle("Promjena stavke");
        dialog.setCanceledOnTouchOutside(true);

        final EditText colNapomena = (EditText) dialog.findViewById(R.id.colNapomena);
        if (!TextUtils.isEmpty(stavka.getNapomena()))
            colNapomena.setText(stavka.getNapomena());

        final EditText kolicina = (EditText) dialog.findViewById(R.id.colKolicina);
        // String.valueOf shows a whole quantity as "2.0"; selectAll makes typing replace the value
        // rather than append to it.
        kolicina.setText(String.valueOf(stavka.getKolicina()));
        kolicina.selectAll();

        // spinner
        final Spinner spinnerNapomena = (Spinner) dialog.findViewById(R.id.spinnerNapomena);
        // Choosing a spinner entry with a non-empty id copies its name into the note field. The
        // leading "-" entry has an empty id, so the first selection made when the adapter is set
        // leaves the existing note untouched.
        final SpinnerItem[] listNapomena = popuniSpinnerNapomene(stavka);

        spinnerNapomena.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SpinnerItem fixNapomena = listNapomena[i];
                // prikazi samo napomene ako je primjenjivo
                if (!TextUtils.isEmpty(fixNapomena.id)) {
                    colNapomena.setText(fixNapomena.name);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                colNapomena.setText("");
            }
        });
        ArrayAdapter spinnerNapomenaArrayAdapter = new ArrayAdapter(context, R.layout.custom_simple_spinner_item, listNapomena);
        spinnerNapomenaArrayAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        spinnerNapomena.setAdapter(spinnerNapomenaArrayAdapter);

        Button btnPotvrda = (Button) dialog.findViewById(R.id.btnPotvrda);
        btnPotvrda.setOnClickListener(new View.OnClickListener() {
            // Click Event
            @Override
            public void onClick(View v) {
                try {
                    // An empty or non-numeric quantity makes parseDouble throw. The item stays
                    // unchanged, a toast shows the message, and the dialog still closes. A
                    // quantity of 0 or less removes the item from the table.
                    double kol = Double.parseDouble(kolicina.getText().toString());
                    stavka.setKolicina(kol);
                    if (kol<= 0) {
                        RadniStol.STOL.removeStavka(stavka);
                    }
                    String totNapomena = "";
                    String rucnaNapomena = colNapomena.getText().toString();
                    if (!TextUtils.isEmpty(rucnaNapomena)) {
                        totNapomena = rucnaNapomena;
                    }
                    // The note is always overwritten, so clearing the field stores "".
                    stavka.setNapomena(totNapomena);
                    RadniStol.STOL.setImaPromjena(true);
                    kolicina.setEnabled(false);
                    colNapomena.setEnabled(false);
                    loadStavkeStola();
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Problem: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        Button btnOdustani = (Button) dialog.findViewById(R.id.btnOdustani);
        btnOdustani.setOnClickListener(new View.OnClickListener() {
            // Click Event
            @Override
            public void onClick(View v) {
                    kolicina.setEnabled(false);
                    colNapomena.setEnabled(false);
                dialog.dismiss();
            }
        });

        // Back dismisses the dialog; returning false still lets the default key handling run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        // Hides the soft keyboard that was forced visible when the dialog opened.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                funkcije.hideKeyboard(getActivity());
            }
        });

        //show dialog
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Builds the note choices, starting with a "-" entry that has an empty id. Only RaznoContent
     * rows with ind "a" in any case are used. A row is generic when tekst1 and tekst2 are both
     * empty, applies to the item when tekst1 contains its sifra, and applies to its group when
     * tekst2 contains the article's grupa. Matching is by substring ignoring case, so a sifra of
     * "20" matches a tekst1 of "205". A row that matches by both text fields is added twice.
     */
    private SpinnerItem[] popuniSpinnerNapomene(StolStavka stavka) {
        ArrayList<SpinnerItem> listNapomena = new ArrayList<>();
        Artikl artikl = ArtikliContent.getItemBySifraArtikl(stavka.getSifra());

        // dodaj prazan
        listNapomena.add(new SpinnerItem("", "-", ""));

        for (RaznoRed r : RaznoContent.RAZNO.values()) {
            if (r.getInd().toLowerCase().equals("a")) {
                // napomena za sve
                if (TextUtils.isEmpty(r.getTekst1()) && TextUtils.isEmpty(r.getTekst2()) ) {
                    listNapomena.add(new SpinnerItem(String.valueOf(r.getId()), r.getNaziv(), ""));
                }
                // napomena za sifru artikla
                if (!TextUtils.isEmpty(r.getTekst1())) {
                if (r.getTekst1().toLowerCase().contains(stavka.getSifra().toLowerCase())) {
                    listNapomena.add(new SpinnerItem(String.valueOf(r.getId()), r.getNaziv(), ""));
                }}
                // napomena za grupu artikla
                if (!TextUtils.isEmpty(r.getTekst2())) {
                if (r.getTekst2().toLowerCase().contains(String.valueOf(artikl.grupa))) {
                    listNapomena.add(new SpinnerItem(String.valueOf(r.getId()), r.getNaziv(), ""));
                }}
            }
        }

        SpinnerItem[] arr = new SpinnerItem[listNapomena.size()];
        return listNapomena.toArray(arr);
    }

    /**
     * Compares order numbers as strings without case, so "10" comes before "2"; this defines the
     * grouping order used by loadStavkeStola.
     */
    public class StolStavkaOrderComparator implements Comparator<StolStavka> {
        @Override
        public int compare(StolStavka left, StolStavka right) {
            return String.valueOf(left.getNarudzba()).compareToIgnoreCase(String.valueOf(right.getNarudzba()));
        }
    }

}

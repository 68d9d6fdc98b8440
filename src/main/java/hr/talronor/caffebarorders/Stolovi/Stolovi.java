/*
 * Hosts the table-ordering screens: a pager of tables, the item entry for one table and an article
 * picker. On phones they all share one container; on tablets the last two go into a second pane,
 * and the twoPaneMode boolean also locks the orientation. Picking a table starts a background load
 * of its items from the server. The static handler then closes the progress dialog and either
 * opens the entry fragment (status below 10) or returns to the table list. Pressing back inside a
 * table opens a dialog whose choice goes to izlazIzStola, which may save the table and start
 * SyncIntentService. Up to four category buttons mirror GrupaContent.KATEGORIJE, and
 * RadniStol.STOL is the working table that both this activity and its fragments read and replace.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import hr.talronor.caffebarorders.Grupe.GrupaPageFragment;
import hr.talronor.caffebarorders.Grupe.GrupePagerFragment;
import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.SyncIntentService;
import hr.talronor.caffebarorders.SyncMessageHandler;
import hr.talronor.caffebarorders.content.GrupaContent;
import hr.talronor.caffebarorders.klase.Grupa;

import java.util.ArrayList;
import java.util.List;

public class Stolovi extends AppCompatActivity implements StoloviPageFragment.OnStolSelectedListener,
        StoloviPagerFragment.OnFragmentInteractionListener,
        StolUnos.OnNewArtiklListener, GrupePagerFragment.OnOdabirArtiklaGotovoEventListener,
        GrupaPageFragment.OnDocumentItemAddedListener, SyncMessageHandler.AppReceiver
, KupacDialogFragment.OnKupacDataChangedListener
{

    /**
     * Static, so the loader thread's handler and onDestroy can both reach the progress dialog of
     * the latest load; each table pick replaces it with a new one.
     */
    private static ProgressDialog dialog;
    /**
     * Created without a Looper in onCreate, so it binds to the main thread's looper and
     * handleMessage runs on the UI thread; every onCreate replaces it, and the loader posts to
     * whichever instance is current when it finishes.
     */
    private static Handler handler;
    /**
     * Blocks a second exit dialog; set in pokreniZatvaranjeStola and cleared either by the
     * dialog's dismiss listener or in izlazIzStola.
     */
    private boolean pokrenutoZatvaranje;
    /**
     * True from the start of a server load in inicializacijaStola until the handler receives that
     * load's message.
     */
    private boolean trazimstavke;
    /**
     * From R.bool.twoPaneMode; when true, the entry and article fragments go into fragment_second
     * instead of replacing the table list in fragment_container.
     */
    private boolean isTabletLayer;
    /**
     * Id of the table last passed to SetSecondFragment; the article picker is created for this id,
     * and on a fresh tablet start it is 0.
     */
    private int trenutniStol = 0;
    // Static like the handler, so a screen recreated while the items load reads the loader's result.
    private static String rezultatPoruka ="";
    /**
     * Status returned by DohvatiStavkeStolaSaServera. For example, 0 with a message toasts and
     * opens the table, 5 opens it silently, 15 toasts and goes back to the list, and 25 goes back
     * without a toast.
     */
    private static int rezultatStatus =0;
    /**
     * Up to four category shortcuts, bound in KATEGORIJE iteration order; shown only while the
     * article picker is active.
     */
    Button btnKategorija1;
    Button btnKategorija2;
    Button btnKategorija3;
    Button btnKategorija4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also sets isTabletLayer, and requests landscape for two-pane devices or portrait
        // otherwise before the layout is inflated.
        prilagodiOrijentacijuActvity();
        setContentView(R.layout.activity_stolovi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Reads the same resource that prilagodiOrijentacijuActvity already read, so the value
        // does not change here.
        isTabletLayer = getResources().getBoolean(R.bool.twoPaneMode);

        // The closure captures this onCreate's savedInstanceState, so the fallback branch only
        // rebuilds fragments when the activity started fresh.
        handler =  new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Closes the static dialog, which is the one shown by the latest
                // inicializacijaStola.
                dialog.dismiss();
                trazimstavke = false;
                if(rezultatStatus < 10) {
                    StoloviAkcija stoloviAkcija = new StoloviAkcija(Stolovi.this);
                    // Uses RadniStol.STOL's id, which OdaberiStol set before the pick reached
                    // onStolSelected, so the entry screen opens for the same table that was
                    // loaded.
                    stoloviAkcija.loadSveStavkeStola(RadniStol.STOL.getId());
                    if (rezultatStatus == 0 && !TextUtils.isEmpty(rezultatPoruka)) {
                        Toast.makeText(Stolovi.this, rezultatPoruka,  Toast.LENGTH_SHORT).show();
                    }
                    // Opens StolUnos for the table or, if one already exists, makes it reload its
                    // items.
                    SetSecondFragment(RadniStol.STOL.getId());
                }else{

                    if(rezultatStatus < 20 && !TextUtils.isEmpty(rezultatPoruka)) {
                        Toast.makeText(Stolovi.this, rezultatPoruka, Toast.LENGTH_SHORT).show();
                    }

                    // Fragments are only added on a fresh start, because the fragment manager
                    // restores them after recreation.
                    if (savedInstanceState == null) {
                        SetFragmentMain();
                    }

                    if(isTabletLayer && savedInstanceState == null) {
                        SetSecondFragment(trenutniStol);
                    }
                    // Rebinds button labels and click targets from the current KATEGORIJE.
                    OdrediKategorije();
                }
            }
        };

        // On a fresh start the table pager goes into the main container; a restored activity
        // already has its fragments back.
        if (savedInstanceState == null) {
            SetFragmentMain();
        }

        // On tablets the entry pane opens beside the list for trenutniStol right away.
        if(isTabletLayer && savedInstanceState == null) {
            SetSecondFragment(trenutniStol);
        }

            btnKategorija1 = (Button) findViewById(R.id.btnKategorija1);
            btnKategorija2 = (Button) findViewById(R.id.btnKategorija2);
            btnKategorija3 = (Button) findViewById(R.id.btnKategorija3);
            btnKategorija4 = (Button) findViewById(R.id.btnKategorija4);
            // Sets labels and listeners only; the back-stack listener below decides visibility.
            OdrediKategorije();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After each back-stack change, checks the fragments in list order and stops at the first
        // StolUnos, GrupePagerFragment or StoloviPagerFragment. The buttons show only when that
        // first match is the article picker; otherwise all four are hidden.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean imaFragGrupe = false;
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (Fragment f : fragmentList) {
                    if(f instanceof StolUnos) {
                        break;
                    }else if(f instanceof  GrupePagerFragment) {
                        imaFragGrupe = true;
                        // Shows one button per category, up to four.
                        PostaviButtoneKategorija();
                        break;
                    }else if(f instanceof  StoloviPagerFragment){
                        break;
                    }
                }

                if(!imaFragGrupe) {
                    btnKategorija1.setVisibility(View.GONE);
                    btnKategorija2.setVisibility(View.GONE);
                    btnKategorija3.setVisibility(View.GONE);
                    btnKategorija4.setVisibility(View.GONE);
                }
            }

        });

        // Starts a full sync on every onCreate, including recreations.
        StartSyncToNetis();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar carries only the Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow follows the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog of a load still running goes with this window; the handler then
        // dismisses a dialog that is already closed.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
       // While any StolUnos is present, back opens the exit dialog instead of popping or
       // finishing.
       if( ! backPressIzStola()) {
                // On tablets, or with at most one entry left, back closes the activity rather than
                // emptying the container, since even the first fragment is on the back stack.
                if (isTabletLayer || getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
        }else{
            pokreniZatvaranjeStola();
        }
    }


    /**
     * Applies the exit choice. Choices 1 and 2 call zapisStol with 0 and 2, starting a sync on
     * success or toasting the message on failure; 3 leaves without saving; 4 stays on the table.
     * Any other value acts like 3.
     */
    private void izlazIzStola(int akcija){
        boolean napraviBackPress = true;
        StoloviAkcija stoloviAkcija = new StoloviAkcija(Stolovi.this);
        switch (akcija){
            case 1:
                if( ! stoloviAkcija.zapisStol(0)){
                    Toast.makeText(Stolovi.this, "Problem: " + stoloviAkcija.getPoruka(), Toast.LENGTH_LONG).show();
                }else{
                    StartSyncToNetis();
                }
                break;
            case 2 :
                if( ! stoloviAkcija.zapisStol(2)){
                    Toast.makeText(Stolovi.this, "Problem: " + stoloviAkcija.getPoruka(), Toast.LENGTH_LONG).show();
                }else{
                    StartSyncToNetis();
                }
                break;
            case 3 :

                break;
            case 4:
                napraviBackPress = false;
                break;
        }

        // Cleared here as well as on dismiss, because choice 3 can arrive from
        // pokreniZatvaranjeStola without any dialog.
        pokrenutoZatvaranje = false;
        // Pops only when more than one entry exists, so the table list under the entry screen is
        // kept.
        if(napraviBackPress && getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Scans every fragment in the manager; on tablets this includes an entry pane shown beside the
     * list.
     */
    private boolean backPressIzStola(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for(Fragment f : fragments) {
            if(f!=null && f instanceof StolUnos) {
                return true;
            }
        }
        return false;
    }

    private void pokreniZatvaranjeStola(){

        // Ignores repeated back presses while the dialog is open.
        if(pokrenutoZatvaranje) return;
        pokrenutoZatvaranje = true;
        boolean samoIzlaz = false;

        // There is nothing to save when no table is set or it has no item list.
        if(RadniStol.STOL == null || RadniStol.STOL.getStavke() == null) {
            samoIzlaz = true;
        }
        // A table with id 0 and an empty item list also leaves without a dialog.
        if(!samoIzlaz && RadniStol.STOL.getId() == 0 && RadniStol.STOL.getStavke() != null && RadniStol.STOL.getStavke().size() == 0){
            samoIzlaz = true;
        }
        if (samoIzlaz){

            izlazIzStola(3);
            return;
        }

        // A local dialog that shadows the static progress dialog field; its buttons map to
        // izlazIzStola choices: btnOkIspis 1, btnOk 2, btnIzlaz 3, btnOdustani 4.
        final Dialog dialog = new Dialog(Stolovi.this);
        dialog.setContentView(R.layout.stol_izlaz_izbor);
        dialog.setTitle("Promjena stavke");
        dialog.setCanceledOnTouchOutside(true);
        Button btnOkIspis = (Button) dialog.findViewById(R.id.btnOkIspis);
        btnOkIspis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                izlazIzStola(1);
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                izlazIzStola(2);
            }
        });

        Button btnIzlaz = (Button) dialog.findViewById(R.id.btnIzlaz);
        btnIzlaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                izlazIzStola(3);
            }
        });

        Button btnOdustani = (Button) dialog.findViewById(R.id.btnOdustani);
        btnOdustani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                izlazIzStola(4);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog without a choice; returning false also lets the default
                // key handling run.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        // Every dismissal, including an outside touch or back, allows the dialog to open again;
        // touching outside or pressing back does not call izlazIzStola, so the table stays open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            pokrenutoZatvaranje = false;
                                        }
        });

        dialog.show();
    }

    /**
     * Makes buttons 1 to n visible for n categories, capped at four. For example, three categories
     * show buttons 1 to 3 and leave button 4's visibility as it was.
     */
    private void PostaviButtoneKategorija(){
        int maxcat = 1;

        for(Grupa grupa : GrupaContent.KATEGORIJE.values()) {
            switch (maxcat){
                case 1:
                    btnKategorija1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    btnKategorija2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    btnKategorija3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    btnKategorija4.setVisibility(View.VISIBLE);
                    break;
            }
            maxcat++;
            if(maxcat > 4) break;
        }
    }

    /**
     * Binds each of the first four categories to a button, using its naziv as the label and a
     * click that opens or refreshes the picker for its id; a null or empty map leaves the buttons
     * as they are.
     */
    private void OdrediKategorije(){
        if(GrupaContent.KATEGORIJE != null && GrupaContent.KATEGORIJE.size() > 0){

            int maxcat= 1;

            for( Grupa g : GrupaContent.KATEGORIJE.values()) {
                // Copied into a final local so each listener keeps its own category id.
                final int katId = g.id;
                switch(maxcat){
                    case 1:
                        btnKategorija1.setText(g.naziv);
                        btnKategorija1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SetSecondFragmentArtikli(katId);
                            }
                        });
                        break;

                    case 2:
                        btnKategorija2.setText(g.naziv);
                        btnKategorija2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SetSecondFragmentArtikli(katId);
                            }
                        });
                        break;

                    case 3:
                        btnKategorija3.setText(g.naziv);
                        btnKategorija3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SetSecondFragmentArtikli(katId);
                            }
                        });
                        break;

                    case 4:
                        btnKategorija4.setText(g.naziv);
                        btnKategorija4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SetSecondFragmentArtikli(katId);
                            }
                        });
                        break;
                }
                ++maxcat;
                if(maxcat > 4) break;
            }
        }

    }

    /**
     * If a StoloviPagerFragment already exists it is refreshed; otherwise a new one replaces
     * whatever is in fragment_container.
     */
    public void SetFragmentMain() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for(Fragment f : fragmentList) {
            if(f instanceof StoloviPagerFragment) {
                ((StoloviPagerFragment)f).startStoloviRefresh();
                return;
            }
        }

        StoloviPagerFragment new_fragment = new StoloviPagerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new_fragment);
        // Even the first fragment goes on the back stack, which is why the back handling treats a
        // count of one as the last screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Records the table, then either makes an existing StolUnos reload for it or adds a new one:
     * into fragment_second on tablets, or replacing the table list on phones.
     */
    public void SetSecondFragment(int stol) {

        trenutniStol = stol;

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for(Fragment f : fragmentList) {
            if(f instanceof StolUnos) {
                ((StolUnos)f).StartLoadStavke(trenutniStol);
                return;
            }
        }

        StolUnos frag = StolUnos.newInstance(trenutniStol);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if(isTabletLayer)
            transaction.replace(R.id.fragment_second, frag);
        else {
            transaction.replace(R.id.fragment_container, frag);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Opens the article picker for a category, or tells an existing picker to show that category
     * instead.
     */
    public void SetSecondFragmentArtikli(int kategorija) {

        // ako je kategorija 0, dohvaćamo id za prvu kategoriju
        if (GrupaContent.imaKategorije && kategorija == 0){
            // Takes the first entry in KATEGORIJE iteration order, the same one bound to
            // btnKategorija1.
            kategorija = new ArrayList<>(GrupaContent.KATEGORIJE.values()).get(0).id;
        }

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for(Fragment f : fragmentList) {
            if(f instanceof GrupePagerFragment) {
                ((GrupePagerFragment)f).RefreshArtikli(kategorija);
                return;
            }
        }

        // A new picker is created for trenutniStol, the table last opened through
        // SetSecondFragment.
        GrupePagerFragment frag = GrupePagerFragment.newInstance(trenutniStol, kategorija);

         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if(isTabletLayer)
            transaction.replace(R.id.fragment_second, frag);
        else {
            transaction.replace(R.id.fragment_container, frag);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onStolSelected(int stolId) {
        inicializacijaStola(stolId);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onNewArtiklListener() {
        // Passing 0 makes SetSecondFragmentArtikli pick the first category.
        SetSecondFragmentArtikli(0); //za odabir prve kategorije
    }


    @Override
    public void OnDocumentItemAdded(int stol) {

        // Forwards the table id to an open article picker; nothing happens if none is open.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for(Fragment f : fragmentList) {
            if(f instanceof GrupePagerFragment) {
                ((GrupePagerFragment)f).PrikaziZadnjuStavku(stol);
                return;
            }
        }
    }

    /**
     * Sync result passed back through SyncMessageHandler: the text of obj is toasted, and a
     * positive arg1 also refreshes the table pager.
     */
    @Override
    public void onReceiveResult(Message message) {
        Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
        if(message.arg1 > 0) {
            //osvjezi
            startRefreshLokacije();
        }
    }

    /**
     * Refreshes the first StoloviPagerFragment found, if there is one.
     */
    private void startRefreshLokacije() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for(Fragment f : fragmentList) {
            if(f instanceof StoloviPagerFragment) {
                ((StoloviPagerFragment)f).startStoloviRefresh();
                return;
            }
        }
    }

    @Override
    public void onOdabirArtiklaGotovEvent(Boolean zavrsi) {
        // Pops the picker when something lies under it; otherwise hands over to the normal back
        // handling.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }else{
            onBackPressed();
        }

    }


    /**
     * Starts SyncIntentService with ACTION_SYNC_ALL and passes a Messenger around a new
     * SyncMessageHandler, which is built with this activity as its receiver.
     */
    private void StartSyncToNetis() {
        Intent intent = new Intent(Stolovi.this, SyncIntentService.class);
        SyncMessageHandler handlersync = new SyncMessageHandler(this);
        intent.putExtra("handler", new Messenger(handlersync));
        intent.setAction(SyncIntentService.ACTION_SYNC_ALL);
        startService(intent);
    }

    /**
     * Shows a cancellable progress dialog and fetches the table's items on a worker thread, which
     * stores the status and message in the static fields and then signals the handler.
     */
    private void inicializacijaStola(final int stolId){

        trazimstavke = true;
        // sve stavke stola učitat će se sa servera i u poseban objekt
        if(RadniStol.STOL == null) {
            Toast.makeText(this, "Problem: nepostojeći stol.", Toast.LENGTH_SHORT).show();
            return;
        }

        final Runnable r = new Runnable() {
            public void run() {
              StoloviAkcija stoloviAkcija = new StoloviAkcija(Stolovi.this);
              // Runs off the UI thread and reads RadniStol.STOL when it starts, so the table must
              // already be set.
              rezultatStatus = stoloviAkcija.DohvatiStavkeStolaSaServera(RadniStol.STOL.getStol());
              rezultatPoruka = stoloviAkcija.getPoruka();
                // The message carries no data; the static fields are written before it is sent.
                handler.sendEmptyMessage(0);
            }
        };

        dialog = ProgressDialog.show(this, "Spajanje","Učitavanje stavaka stola sa servera ...");
        dialog.setCanceledOnTouchOutside(true);
        // Cancel only closes the dialog; the worker thread keeps running and the handler still
        // acts on its result.
        dialog.setCancelable(true);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        new Thread(r).start();

    }

    private void prilagodiOrijentacijuActvity(){
        isTabletLayer = getResources().getBoolean(R.bool.twoPaneMode);
        if(isTabletLayer) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void OnKupacDataChanged(int brojStola) {
        if(RadniStol.STOL != null) {
            RadniStol.STOL.getImaPromjena();
        }
    }
}

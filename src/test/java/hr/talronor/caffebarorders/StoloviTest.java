package hr.talronor.caffebarorders;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hr.talronor.caffebarorders.Grupe.GrupaPageFragment;
import hr.talronor.caffebarorders.Grupe.GrupePagerFragment;
import hr.talronor.caffebarorders.Stolovi.KupacDialogFragment;
import hr.talronor.caffebarorders.Stolovi.RadniStol;
import hr.talronor.caffebarorders.Stolovi.StolUnos;
import hr.talronor.caffebarorders.Stolovi.Stolovi;
import hr.talronor.caffebarorders.Stolovi.StoloviPageFragment;
import hr.talronor.caffebarorders.Stolovi.StoloviPagerAdapter;
import hr.talronor.caffebarorders.klase.Stol;
import hr.talronor.caffebarorders.klase.StolStavka;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tables screen, a table's items, articles, customer, closing and sync. */
public class StoloviTest extends Pomocnik {

    /**
     * These are the code tables needed for the server's locations, tables, users, articles, groups
     * and notes. Tests that pass none work on seed data instead.
     */
    private static final int[] SIFARNICI_STOLOVA = {R.id.btnLoadLokacija, R.id.btnLoadStolovi, R.id.btnLoadKorisnika,
            R.id.btnLoadArtikli, R.id.btnLoadGrupe, R.id.btnLoadNapomene};

    /** Logs in, downloads these code tables from the stand-in and opens the tables screen. */
    private Stolovi otvoriStolove(int... sifarnici) {
        MainActivity main = prijava("111");
        preuzmi(sifarnici);
        main.findViewById(R.id.btnStolovi).performClick();
        return sljedeca(main, Stolovi.class);
    }

    /**
     * Returns the first resumed fragment of klasa, or null. Fragments the manager still holds but
     * has not resumed are skipped, so a screen that was replaced is not returned.
     */
    private static <T extends Fragment> T fragment(Stolovi stolovi, Class<T> klasa) {
        for (Fragment f : stolovi.getSupportFragmentManager().getFragments())
            if (klasa.isInstance(f) && f.isResumed())
                return klasa.cast(f);
        return null;
    }

    private static ListView listaStolova(Stolovi stolovi) {
        ViewPager pager = stolovi.findViewById(R.id.pager);
        // The pager adapter tracks its current page fragment, and the table list is taken from
        // that page's view.
        StoloviPageFragment stranica = ((StoloviPagerAdapter) pager.getAdapter()).getCurrentFragment();
        return stranica.getView().findViewById(R.id.listStolovi);
    }

    private static StolUnos otvoriStol(Stolovi stolovi, int pozicija) {
        ListView lista = listaStolova(stolovi);
        // pozicija serves both as the child index and as the adapter position, which matches only
        // while the list is scrolled to its top.
        lista.performItemClick(lista.getChildAt(pozicija), pozicija, 0);
        // The table screen appears only after queued work runs, so the helper waits for StolUnos
        // to be resumed. It then runs one more frame so the item list is laid out.
        cekaj(() -> fragment(stolovi, StolUnos.class) != null);
        idle();
        return fragment(stolovi, StolUnos.class);
    }

    private static ListView listaStavaka(Stolovi stolovi) {
        return fragment(stolovi, StolUnos.class).getView().findViewById(R.id.stavkeLista);
    }

    private static GrupePagerFragment biranjeArtikala(Stolovi stolovi, int gumb) {
        fragment(stolovi, StolUnos.class).getView().findViewById(gumb).performClick();
        cekaj(() -> fragment(stolovi, GrupePagerFragment.class) != null);
        return fragment(stolovi, GrupePagerFragment.class);
    }

    /** The article list of the page on screen. */
    private static ListView artikli(GrupePagerFragment grupe) {
        // Only the page the ViewPager shows has its user-visible hint set, so the neighbouring
        // pages it keeps created are skipped.
        for (Fragment f : grupe.getChildFragmentManager().getFragments())
            if (f instanceof GrupaPageFragment && f.getUserVisibleHint())
                return f.getView().findViewById(R.id.listArtikli);
        throw new AssertionError("nema stranice artikala");
    }

    private static void tapni(ListView lista, String naziv) {
        View red = red(lista, naziv);
        // The child index is turned into an adapter position by adding the first visible position,
        // since list rows are reused as the list scrolls.
        lista.performItemClick(red, lista.getFirstVisiblePosition() + lista.indexOfChild(red), 0);
        idle();
    }

    private static View red(ListView lista, String naziv) {
        // Rows are matched on their visible text. The error prints the whole list, so a failed
        // lookup shows what was on screen.
        for (int i = 0; i < lista.getChildCount(); i++)
            if (tekst(lista.getChildAt(i)).contains(naziv))
                return lista.getChildAt(i);
        throw new AssertionError(naziv + " nije na popisu:\n" + tekst(lista));
    }

    @Test
    public void stoloviPoLokacijamaSaStanjemSaServera() {
        drugiUredjajSprema(2, 2, stavka("101", 1, 1));
        Stolovi stolovi = otvoriStolove(SIFARNICI_STOLOVA);

        ViewPager pager = stolovi.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Sala", pager.getAdapter().getPageTitle(0));
        assertEquals("Terasa", pager.getAdapter().getPageTitle(1));
        String prije = tekst(listaStolova(stolovi));
        // The first page, Sala, lists Stol 1 and Stol 3 but not Terasa 1. No table shows ZAUZETO
        // until the server state is fetched.
        assertTrue(prije, prije.contains("Stol 1") && prije.contains("Stol 3") && !prije.contains("Terasa 1"));
        assertFalse(prije.contains("ZAUZETO"));

        // After SetFragmentMain the server state arrives. Stol 2's row then shows ZAUZETO and the
        // full name of ana taken from the downloaded users.
        stolovi.SetFragmentMain();
        cekaj(() -> tekst(listaStolova(stolovi)).contains("ZAUZETO"));
        String red = tekst(red(listaStolova(stolovi), "Stol 2"));
        assertTrue(red, red.contains("ZAUZETO") && red.contains("Ana Šimić"));
    }

    @Test
    public void otvaranjeStolaDohvacaStavkeSaServera() {
        // Code 101 ×2 goes in order 1 and code 121 ×1 in order 2; the screen shows them as
        // Espresso and Sok od naranče.
        drugiUredjajSprema(1, 2, stavka("101", 2, 1), stavka("121", 1, 2));
        Stolovi stolovi = otvoriStolove(SIFARNICI_STOLOVA);
        otvoriStol(stolovi, 0);

        String ekran = tekst(listaStavaka(stolovi));
        // Items are grouped under one heading per order.
        assertTrue(ekran, ekran.contains("NARUDŽBA 1\n") && ekran.contains("NARUDŽBA 2\n"));
        assertTrue(ekran, ekran.contains("Espresso") && ekran.contains("1,60 KN") && ekran.contains("Sok od naranče 0,2 l"));
        // The total is 2 × 1,60 for Espresso plus 2,50 for the juice, which gives 5,70, shown with
        // a decimal comma.
        assertEquals("5,70", ((TextView) stolovi.findViewById(R.id.colUkupno)).getText().toString());
        assertEquals("Stol 1", stolovi.getTitle().toString());
    }

    @Test
    public void dodavanjeArtikalaNaSeedPodacima() {
        // No code tables are downloaded, so groups and articles come from the seed data: 15
        // groups, each one a pager page and a spinner entry.
        Stolovi stolovi = otvoriStolove();
        otvoriStol(stolovi, 0);
        GrupePagerFragment grupe = biranjeArtikala(stolovi, R.id.btnNovaNarudzba);

        ViewPager pager = grupe.getView().findViewById(R.id.pager);
        Spinner spinner = grupe.getView().findViewById(R.id.spinner);
        assertEquals(15, pager.getAdapter().getCount());
        assertEquals(15, spinner.getCount());
        // Choosing spinner entry 3 moves the pager to page 3, which holds 4 beers.
        spinner.setSelection(3);
        cekaj(() -> pager.getCurrentItem() == 3);
        ListView pivo = artikli(grupe);
        assertEquals(4, pivo.getAdapter().getCount());

        // Tapping the same article twice raises its quantity to 2 instead of adding a row, so four
        // taps give three items.
        tapni(pivo, "PIVO OŽUJSKO 0.5L");
        tapni(pivo, "PIVO OŽUJSKO 0.5L");
        assertEquals("x 2.0", ((TextView) grupe.getView().findViewById(R.id.dodKolicina)).getText().toString());
        tapni(pivo, "PIVO KARLOVAČKO 0.33L");
        tapni(pivo, "PIVO OŽUJSKO 0.33L");
        assertEquals(3, RadniStol.STOL.getStavke().size());
        // seed articles have no barcode
        SearchView trazi = (SearchView) ((Toolbar) stolovi.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        trazi.setQuery("ožujsko", false);
        cekaj(() -> artikli(grupe).getAdapter().getCount() == 2);
        // dodUkloni takes out Ožujsko 0.33L, the last item tapped, as the final list shows, and
        // then it is hidden.
        grupe.getView().findViewById(R.id.dodUkloni).performClick();
        assertEquals(View.GONE, grupe.getView().findViewById(R.id.dodUkloni).getVisibility());

        // OK returns to the table screen, where order 1 lists the two remaining beers for 40,00.
        grupe.getView().findViewById(R.id.dodOk).performClick();
        cekaj(() -> fragment(stolovi, StolUnos.class) != null);
        String ekran = tekst(listaStavaka(stolovi));
        assertTrue(ekran, ekran.contains("NARUDŽBA 1") && ekran.contains("PIVO OŽUJSKO 0.5L") && ekran.contains("PIVO KARLOVAČKO 0.33L"));
        assertFalse(ekran, ekran.contains("PIVO OŽUJSKO 0.33L"));
        assertEquals("40,00", ((TextView) stolovi.findViewById(R.id.colUkupno)).getText().toString());
    }

    @Test
    public void kategorijeIPretragaArtikala() {
        Stolovi stolovi = otvoriStolove(SIFARNICI_STOLOVA);
        otvoriStol(stolovi, 0);
        GrupePagerFragment grupe = biranjeArtikala(stolovi, R.id.btnNovaStavka);

        // With the server's groups, two category buttons appear. The second, Hrana, narrows the
        // pager from 3 pages to 2.
        Button kategorija2 = stolovi.findViewById(R.id.btnKategorija2);
        assertEquals(View.VISIBLE, kategorija2.getVisibility());
        assertEquals("Hrana", kategorija2.getText().toString());
        ViewPager pager = grupe.getView().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        kategorija2.performClick();
        cekaj(() -> pager.getAdapter().getCount() == 2);

        Toolbar toolbar = stolovi.findViewById(R.id.toolbar);
        SearchView trazi = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Search filters the shown page by article name: "čaj od" gives 1, "xyz" gives none and
        // "od" gives 4. Tapping Čaj od šipka adds code 103 to the working table.
        trazi.setQuery("čaj od", false);
        cekaj(() -> artikli(grupe).getAdapter().getCount() == 1);
        trazi.setQuery("xyz", false);
        cekaj(() -> artikli(grupe).getAdapter().getCount() == 0);
        trazi.setQuery("od", false);
        cekaj(() -> artikli(grupe).getAdapter().getCount() == 4);
        tapni(artikli(grupe), "Čaj od šipka");
        assertEquals("103", RadniStol.STOL.getStavke().get(0).getSifra());
    }

    @Test
    public void promjenaStavkeKolicinomINapomenom() {
        // Table 1 first gets 121 in a printing save (status 0). A store-only save then adds 101 ×2
        // and 122 in order 2, and all three items show when the table opens.
        drugiUredjajSprema(1, 0, stavka("121", 1, 1));
        drugiUredjajSprema(1, 2, stavka("101", 2, 2), stavka("122", 1, 2));
        Stolovi stolovi = otvoriStolove(SIFARNICI_STOLOVA);
        otvoriStol(stolovi, 0);
        ListView lista = listaStavaka(stolovi);

        // The printed item answers with a toast instead of opening the quantity dialog.
        red(lista, "Sok od naranče").findViewById(R.id.llKolicina).performClick();
        assertEquals("Stavka je već poslana na ispis i ne može se mijenjati.", ShadowToast.getTextOfLatestToast());

        // The dialog offers two notes; choosing the second sets "Bez šećera", and the quantity is
        // set to 3. The total goes from 3,20 + 2,50 + 2,00 = 7,70 to 4,80 + 2,50 + 2,00 = 9,30.
        red(lista, "Espresso").findViewById(R.id.llKolicina).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner napomene = dialog.findViewById(R.id.spinnerNapomena);
        assertEquals(2, napomene.getCount());
        napomene.setSelection(1);
        idle();
        ((EditText) dialog.findViewById(R.id.colKolicina)).setText("3");
        dialog.findViewById(R.id.btnPotvrda).performClick();
        idle();
        StolStavka espresso = RadniStol.STOL.getStavke().stream().filter(s -> s.getSifra().equals("101")).findFirst().get();
        assertEquals(3.0, espresso.getKolicina(), 0);
        assertEquals("Bez šećera", espresso.getNapomena());
        View red = red(lista, "Espresso");
        assertEquals("3", ((TextView) red.findViewById(R.id.colKolicina)).getText().toString());
        assertTrue(tekst(red).contains("Bez šećera"));
        TextView ukupno = stolovi.findViewById(R.id.colUkupno);
        assertEquals("9,30", ukupno.getText().toString());

        // Quantity 0 takes Mineralna off the list and puts it in getObrisaneStavke. The total
        // drops by its 2,00, from 9,30 to 7,30.
        red(lista, "Mineralna").findViewById(R.id.llKolicina).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.colKolicina)).setText("0");
        dialog.findViewById(R.id.btnPotvrda).performClick();
        assertEquals(2, RadniStol.STOL.getStavke().size());
        assertEquals(1, RadniStol.STOL.getObrisaneStavke().size());
        assertFalse(tekst(lista).contains("Mineralna"));
        assertEquals("7,30", ukupno.getText().toString());
    }

    @Test
    public void dodirNazivaMijenjaTrenutnuNarudzbu() {
        // With items in orders 1 and 2, opening the table makes order 2 current. Tapping the name
        // of an order-1 item opens the article picker and makes order 1 current.
        drugiUredjajSprema(1, 2, stavka("101", 1, 1), stavka("122", 1, 2));
        Stolovi stolovi = otvoriStolove(SIFARNICI_STOLOVA);
        otvoriStol(stolovi, 0);
        assertEquals(2, Stol.trenutnaNarudzba);

        red(listaStavaka(stolovi), "Espresso").findViewById(R.id.llNazivArtikl).performClick();
        cekaj(() -> fragment(stolovi, GrupePagerFragment.class) != null);
        assertEquals(1, Stol.trenutnaNarudzba);
    }

    @Test
    public void podaciKupcaNaRadnomStolu() {
        // Uses seed data and opens the second table in the list.
        Stolovi stolovi = otvoriStolove();
        otvoriStol(stolovi, 1);
        shadowOf(stolovi).clickMenuItem(R.id.action_customer);
        idle();
        KupacDialogFragment kupac = (KupacDialogFragment) stolovi.getSupportFragmentManager().findFragmentByTag("kupacdialog");
        View v = kupac.getView();
        ((EditText) v.findViewById(R.id.colImePrezime)).setText("Marko Čulić");
        ((EditText) v.findViewById(R.id.colAdresa)).setText("Ilica 5");
        ((EditText) v.findViewById(R.id.colMjesto)).setText("Zagreb");
        ((EditText) v.findViewById(R.id.colKat)).setText("3");
        ((EditText) v.findViewById(R.id.colTelefon)).setText("091 111 222");
        // paused and resumed before OK: the typed text stays
        stolovi.getSupportFragmentManager().beginTransaction().setMaxLifecycle(kupac, Lifecycle.State.STARTED).commitNow();
        stolovi.getSupportFragmentManager().beginTransaction().setMaxLifecycle(kupac, Lifecycle.State.RESUMED).commitNow();
        // OK closes the dialog, copies each field onto the working table and flags the table as
        // changed.
        v.findViewById(R.id.fabOkZapis).performClick();
        idle();

        assertNull(stolovi.getSupportFragmentManager().findFragmentByTag("kupacdialog"));
        assertEquals("Marko Čulić", RadniStol.STOL.getKupacImePrezime());
        assertEquals("Ilica 5", RadniStol.STOL.getKupacUlica());
        assertEquals("Zagreb", RadniStol.STOL.getKupacMjesto());
        assertEquals("3", RadniStol.STOL.getKupacKat());
        assertEquals("091 111 222", RadniStol.STOL.getKupacTelefon());
        assertTrue(RadniStol.STOL.getImaPromjena());
    }

    /** Adds one Espresso to table 1 and goes back to the table. */
    private StolUnos stolSEspressom(Stolovi stolovi) {
        otvoriStol(stolovi, 0);
        GrupePagerFragment grupe = biranjeArtikala(stolovi, R.id.btnNovaNarudzba);
        tapni(artikli(grupe), "Espresso");
        grupe.getView().findViewById(R.id.dodOk).performClick();
        cekaj(() -> fragment(stolovi, StolUnos.class) != null);
        return fragment(stolovi, StolUnos.class);
    }

    /**
     * Back on an open table shows the closing dialog. The btnOkIspis check confirms that the
     * latest dialog is this one and not an earlier one.
     */
    private static Dialog zatvaranje(Stolovi stolovi) {
        stolovi.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btnOkIspis));
        return dialog;
    }

    @Test
    public void zatvaranjeStolaIzbori() {
        Stolovi stolovi = otvoriStolove(SIFARNICI_STOLOVA);
        stolSEspressom(stolovi);

        // Odustani keeps the table open. Izlaz closes it without saving, so no item rows are
        // written.
        zatvaranje(stolovi).findViewById(R.id.btnOdustani).performClick();
        idle();
        assertNotNull(fragment(stolovi, StolUnos.class));

        zatvaranje(stolovi).findViewById(R.id.btnIzlaz).performClick();
        idle();
        assertNull(fragment(stolovi, StolUnos.class));
        assertEquals("0", vrijednost("SELECT COUNT(*) FROM stolovi_stavke"));

        // Started services are cleared so the next one read is the sync started by this save. OK
        // stores the table with preneseno 2 and its Espresso row, then starts SyncIntentService
        // with ACTION_SYNC_ALL.
        shadowOf(app).clearStartedServices();
        stolSEspressom(stolovi);
        zatvaranje(stolovi).findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("2", vrijednost("SELECT preneseno FROM stolovi WHERE id=1"));
        assertEquals("101", vrijednost("SELECT sifra FROM stolovi_stavke WHERE stol_id=1"));
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncIntentService.ACTION_SYNC_ALL, sync.getAction());

        // When the table is reopened and closed with btnOkIspis, the header's preneseno becomes 0.
        otvoriStol(stolovi, 0);
        zatvaranje(stolovi).findViewById(R.id.btnOkIspis).performClick();
        idle();
        assertEquals("0", vrijednost("SELECT preneseno FROM stolovi WHERE id=1"));

        // a table saved without items is closed
        otvoriStol(stolovi, 0);
        // The Espresso's quantity is set to 0 through its dialog, which leaves the table without
        // items before OK.
        red(listaStavaka(stolovi), "Espresso").findViewById(R.id.llKolicina).performClick();
        Dialog kolicina = ShadowDialog.getLatestDialog();
        ((EditText) kolicina.findViewById(R.id.colKolicina)).setText("0");
        kolicina.findViewById(R.id.btnPotvrda).performClick();
        zatvaranje(stolovi).findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("Z", vrijednost("SELECT otvoren FROM stolovi WHERE id=1"));
        assertEquals("0", vrijednost("SELECT COUNT(*) FROM stolovi_stavke"));
    }

    @Test
    public void spremljeniStolSeSinkroniziraISVraca() {
        Stolovi stolovi = otvoriStolove(SIFARNICI_STOLOVA);
        stolSEspressom(stolovi);
        shadowOf(app).clearStartedServices();
        // btnOkIspis saves the table and starts the sync. Because the started services were
        // cleared, that sync is the next one read.
        zatvaranje(stolovi).findViewById(R.id.btnOkIspis).performClick();
        idle();

        Intent sync = shadowOf(app).getNextStartedService();
        // The service is built by Robolectric and handles its intent on the test thread. Once the
        // upload succeeds, the header's preneseno and the item's kljuc are both 1, and the list
        // shows Stol 1 as taken.
        SyncIntentService servis = Robolectric.buildService(SyncIntentService.class, sync).create().get();
        servis.onHandleIntent(sync);
        cekaj(() -> "Podaci stola su uspješno ažurirani na serveru.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", vrijednost("SELECT preneseno FROM stolovi WHERE id=1"));
        assertEquals("1", vrijednost("SELECT kljuc FROM stolovi_stavke WHERE stol_id=1"));
        cekaj(() -> tekst(red(listaStolova(stolovi), "Stol 1")).contains("ZAUZETO"));

        // the server now holds the table: opened again, its printed item comes back from it
        otvoriStol(stolovi, 0);
        assertEquals("1", vrijednost("SELECT ispisano FROM stolovi_stavke WHERE stol_id=1"));
        assertTrue(tekst(listaStavaka(stolovi)).contains("Espresso"));
    }
}

/*
 * Runs SyncIntentService's sync-all action and checks the messages it posts back, the local
 * stolovi rows and what the server reports. The tests cover three cases: a table that is saved and
 * then closed, a table the server does not know, and a sync after servis.stop(). Before each test,
 * stoloviSaServera() in @Before loads the tables. Every message is recorded as "arg1:obj", so
 * expectations compare the whole list as one string.
 */
package hr.talronor.caffebarorders;

import android.content.Intent;
import android.os.Messenger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import hr.talronor.caffebarorders.Stolovi.RadniStol;
import hr.talronor.caffebarorders.Stolovi.StoloviAkcija;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SyncIntentService's handling of each result, run as Android runs the service. */
public class SyncIntentServiceTest extends Pomocnik {
    /**
     * Shared by every sinkroniziraj() call in a test, so messages pile up across syncs; a test
     * clears it before a step it wants to check on its own.
     */
    private final List<String> poruke = new ArrayList<>();
    private StoloviAkcija akcija;

    @Before
    public void lokalniStolovi() {
        stoloviSaServera();
        akcija = new StoloviAkcija(app);
    }

    private void sinkroniziraj() {
        Intent intent = new Intent(app, SyncIntentService.class).setAction(SyncIntentService.ACTION_SYNC_ALL)
                .putExtra("handler", new Messenger(new SyncMessageHandler(m -> poruke.add(m.arg1 + ":" + m.obj))));
        // onHandleIntent is called directly, so the sync runs on the test thread instead of the
        // worker thread IntentService would use, and it has finished before the assertions.
        Robolectric.buildService(SyncIntentService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    @Test
    public void spremljeniPaZatvoreniStol() {
        // RadniStol.STOL is static state that zapisStol writes out. Table 1 is placed there with a
        // single item before it is written with status 2.
        RadniStol.STOL = akcija.dohvatiLokalnoStolove(1).get(0);
        RadniStol.STOL.setStavke(new ArrayList<>());
        RadniStol.STOL.addStavka(stavka("101", 2, 1));
        akcija.zapisStol(2);
        sinkroniziraj();
        assertEquals("[1:Podaci stola su uspješno ažurirani na serveru.]", poruke.toString());
        assertEquals("1", vrijednost("SELECT preneseno FROM stolovi WHERE id=1"));
        assertEquals("0", vrijednost("SELECT za_brisanje FROM stolovi WHERE id=1"));
        assertEquals("1", vrijednost("SELECT kljuc FROM stolovi_stavke WHERE stol_id=1"));
        assertEquals(1, akcija.DohvatiStavkeStolaSaServera(1));

        // Removing the only item and writing with status 0 leaves the table empty. The sync is
        // then expected to close it: preneseno becomes -1, otvoren becomes "Z", and the server
        // reports no items.
        RadniStol.STOL.removeStavka(RadniStol.STOL.getStavke().get(0));
        akcija.zapisStol(0);
        sinkroniziraj();
        assertEquals("-1", vrijednost("SELECT preneseno FROM stolovi WHERE id=1"));
        assertEquals("Z", vrijednost("SELECT otvoren FROM stolovi WHERE id=1"));
        assertEquals(0, akcija.DohvatiStavkeStolaSaServera(1));
    }

    @Test
    public void odbijeniStolINedostupanServer() {
        // Only the tables loaded from the server are present and nothing has changed, so a sync is
        // expected to post no message at all.
        sinkroniziraj();
        assertTrue(poruke.isEmpty());

        DatabaseHelper db = new DatabaseHelper(app);
        // Table 50 (stol 7 of poduzece 9) is inserted with preneseno 2 so the next sync sends it.
        // The expected messages show it refused with code 0 while the overall result still reports
        // 1, and the row keeps preneseno 2.
        db.ZapisiPodatke("stolovi", new String[]{"id", "poduzece", "org_jedinica", "stol", "otvoren", "preneseno"},
                new String[]{"50", "9", "1", "7", "S", "2"});
        db.close();
        sinkroniziraj();
        assertEquals("[0:Stol 7 ne postoji na serveru., 1:Podaci stola su uspješno ažurirani na serveru.]", poruke.toString());
        assertEquals("2", vrijednost("SELECT preneseno FROM stolovi WHERE id=50"));

        poruke.clear();
        // With servis stopped, exactly one message starting "0:ERROR SYNC: " is expected, and row
        // 50 must stay unchanged.
        servis.stop();
        sinkroniziraj();
        assertEquals(1, poruke.size());
        assertTrue(poruke.get(0), poruke.get(0).startsWith("0:ERROR SYNC: "));
        assertEquals("2", vrijednost("SELECT preneseno FROM stolovi WHERE id=50"));
    }
}

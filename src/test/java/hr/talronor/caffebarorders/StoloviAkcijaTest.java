package hr.talronor.caffebarorders;

import org.junit.Before;
import org.junit.Test;

import hr.talronor.caffebarorders.Stolovi.RadniStol;
import hr.talronor.caffebarorders.Stolovi.StoloviAkcija;
import hr.talronor.caffebarorders.klase.StolStavka;

import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of StoloviAkcija: saving the working table, and merging the server's tables and items. */
public class StoloviAkcijaTest extends Pomocnik {
    private StoloviAkcija akcija;

    @Before
    public void lokalniStolovi() {
        stoloviSaServera();
        akcija = new StoloviAkcija(app);
    }

    /**
     * Returns one column of the item with this st_guid, or null when no row matches; the tests use
     * null to check that an item was deleted.
     */
    private String stavkaPolje(String polje, String guid) {
        DatabaseHelper db = new DatabaseHelper(app);
        android.database.Cursor c = db.VratiPodatke("stolovi_stavke", new String[]{polje}, "st_guid=?", new String[]{guid}, null, null, null);
        String rez = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return rez;
    }

    /**
     * Inserts an unprinted item of table 1 with quantity 1 in order 1. A kljuc of 1 marks it as
     * already transferred to the server, and 0 marks it as local only.
     */
    private void lokalnaStavka(String guid, String sifra, int kljuc) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.ZapisiPodatke("stolovi_stavke", new String[]{"stol_id", "sifra", "kolicina", "narudzba", "kljuc", "st_guid", "ispisano"},
                new String[]{"1", sifra, "1", "1", String.valueOf(kljuc), guid, "0"});
        db.close();
    }

    private void postaviStavkuPreneseno(String guid) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.UpdatePodatke("stolovi_stavke", new String[]{"kljuc"}, new String[]{"1"}, "st_guid=?", new String[]{guid});
        db.close();
    }

    @Test
    public void zapisStolaNoveIzmijenjeneIMaknuteStavke() {
        // Table 1 from the local rows becomes the working table, and its items are emptied so the
        // saves below start from a known list.
        RadniStol.STOL = akcija.dohvatiLokalnoStolove(1).get(0);
        RadniStol.STOL.setStavke(new ArrayList<>());
        StolStavka kava = stavka("101", 1, 1);
        StolStavka sok = stavka("121", 2, 1);
        RadniStol.STOL.addStavka(kava);
        RadniStol.STOL.addStavka(sok);
        // A store-only save (status 2) writes both items and marks the header: preneseno 2,
        // otvoren "S", za_brisanje 1.
        assertTrue(akcija.zapisStol(2));
        assertEquals("2", vrijednost("SELECT COUNT(*) FROM stolovi_stavke WHERE stol_id=1"));
        assertEquals("2", vrijednost("SELECT preneseno FROM stolovi WHERE id=1"));
        assertEquals("S", vrijednost("SELECT otvoren FROM stolovi WHERE id=1"));
        assertEquals("1", vrijednost("SELECT za_brisanje FROM stolovi WHERE id=1"));

        // Between saves one quantity changes and one item is removed. The second save updates the
        // kept row by guid to quantity 3 and deletes the removed one, leaving one row.
        kava.setKolicina(3);
        RadniStol.STOL.removeStavka(sok);
        assertTrue(akcija.zapisStol(0));
        assertEquals("1", vrijednost("SELECT COUNT(*) FROM stolovi_stavke WHERE stol_id=1"));
        assertEquals("3", stavkaPolje("kolicina", kava.getStavkaGuid()));
        ArrayList<StolStavka> ponovo = akcija.loadSveStavkeStola(1);
        assertEquals(1, ponovo.size());
        assertEquals("101", ponovo.get(0).getSifra());

        // Removing the last item and saving closes the table: otvoren becomes "Z", preneseno 0,
        // and no item rows remain for any table.
        RadniStol.STOL.removeStavka(ponovo.get(0));
        assertTrue(akcija.zapisStol(2));
        assertEquals("Z", vrijednost("SELECT otvoren FROM stolovi WHERE id=1"));
        assertEquals("0", vrijednost("SELECT preneseno FROM stolovi WHERE id=1"));
        assertEquals("0", vrijednost("SELECT COUNT(*) FROM stolovi_stavke"));

        // With no working table, zapisStol returns false and leaves its reason in getPoruka.
        RadniStol.STOL = null;
        assertFalse(akcija.zapisStol(0));
        assertEquals("Nepostojeći stol. Zapis nije moguć.", akcija.getPoruka());
    }

    @Test
    public void stavkeSaServeraZamjenjujuSeZadrzavajuIBrisu() {
        // Four items are set up: a is on the server and also local as transferred; d is only on
        // the server, in order 2; b is only local but marked transferred; c is only local and not
        // transferred.
        StolStavka a = stavka("101", 5, 1);
        StolStavka d = stavka("122", 1, 2);
        drugiUredjajSprema(1, 2, a, d);
        String b = UUID.randomUUID().toString();
        String c = UUID.randomUUID().toString();
        lokalnaStavka(a.getStavkaGuid(), "101", 1);
        lokalnaStavka(b, "121", 1);
        lokalnaStavka(c, "131", 0);
        RadniStol.STOL = akcija.dohvatiLokalnoStolove(1).get(0);

        // The merge returns 1. a keeps the server's quantity 5, d is added, b is dropped because
        // the server lacks it, and c stays. While c is local-only, the header is left as it was:
        // otvoren empty and za_brisanje 1.
        assertEquals(1, akcija.DohvatiStavkeStolaSaServera(1));
        assertEquals("5", stavkaPolje("kolicina", a.getStavkaGuid()));
        assertEquals("2", stavkaPolje("narudzba", d.getStavkaGuid()));
        assertEquals(null, stavkaPolje("id", b));
        assertEquals("131", stavkaPolje("sifra", c));
        assertEquals("1", vrijednost("SELECT za_brisanje FROM stolovi WHERE id=1"));
        assertEquals("", vrijednost("SELECT IFNULL(otvoren, '') FROM stolovi WHERE id=1"));

        // once the local item is transferred too, the server's list wins and sets the header
        postaviStavkuPreneseno(c);
        assertEquals(1, akcija.DohvatiStavkeStolaSaServera(1));
        assertEquals(null, stavkaPolje("id", c));
        assertEquals("S", vrijednost("SELECT otvoren FROM stolovi WHERE id=1"));
        assertEquals("ana", vrijednost("SELECT kor_sif FROM stolovi WHERE id=1"));
        assertEquals("1", vrijednost("SELECT preneseno FROM stolovi WHERE id=1"));

        assertEquals(-1, akcija.DohvatiStavkeStolaSaServera(42));
        assertEquals("PROBLEM: Stol 42 ne postoji na serveru.", akcija.getPoruka());
        servis.stop();
        assertEquals(0, akcija.DohvatiStavkeStolaSaServera(1));
    }

    @Test
    public void stanjeStolovaSaServera() {
        // Table 1 is open, has za_brisanje 1 and an untransferred item. Table 2 is open, has
        // za_brisanje 0 and only a transferred item. Table 3 exists only on the server, saved by
        // another device.
        lokalnaStavka(UUID.randomUUID().toString(), "101", 0);
        DatabaseHelper db = new DatabaseHelper(app);
        db.UpdatePodatke("stolovi", new String[]{"otvoren", "za_brisanje"}, new String[]{"S", "1"}, "id=?", new String[]{"1"});
        db.UpdatePodatke("stolovi", new String[]{"otvoren", "za_brisanje"}, new String[]{"S", "0"}, "id=?", new String[]{"2"});
        db.ZapisiPodatke("stolovi_stavke", new String[]{"stol_id", "sifra", "kolicina", "kljuc", "st_guid"},
                new String[]{"2", "121", "1", "1", UUID.randomUUID().toString()});
        db.close();
        drugiUredjajSprema(3, 2, stavka("131", 1, 1));

        // This fetch is pinned to return 20. Table 1 keeps its state and item, table 2 is closed
        // with its items dropped, and table 3 is opened under user ana.
        assertEquals(20, akcija.DohvatiStoloveSaServera(1));
        assertEquals("S", vrijednost("SELECT otvoren FROM stolovi WHERE id=1"));
        assertEquals("1", vrijednost("SELECT COUNT(*) FROM stolovi_stavke WHERE stol_id=1"));
        assertEquals("Z", vrijednost("SELECT otvoren FROM stolovi WHERE id=2"));
        assertEquals("0", vrijednost("SELECT COUNT(*) FROM stolovi_stavke WHERE stol_id=2"));
        assertEquals("S", vrijednost("SELECT otvoren FROM stolovi WHERE id=3"));
        assertEquals("ana", vrijednost("SELECT kor_sif FROM stolovi WHERE id=3"));

        // For company 9 the same call is pinned to 15 and reports that there is nothing to
        // transfer.
        funkcije.pubPoduzece = 9;
        assertEquals(15, akcija.DohvatiStoloveSaServera(1));
        assertEquals("Nema podataka za prijenos.", akcija.getPoruka());
    }
}

package hr.talronor.caffebarorders;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import hr.talronor.caffebarorders.content.ArtikliContent;
import hr.talronor.caffebarorders.content.GrupaContent;
import hr.talronor.caffebarorders.content.LokacijaContent;
import hr.talronor.caffebarorders.content.OstaleSifreContent;
import hr.talronor.caffebarorders.content.RaznoContent;
import wmservis.WmServis;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The download of the code tables, and its error paths. */
public class PrijenosCServerTest extends Pomocnik {

    /**
     * Returns the count as the text the query yields, so callers compare it with strings such as
     * "3".
     */
    private String broj(String tablica) {
        return vrijednost("SELECT COUNT(*) FROM " + tablica);
    }

    @Test
    public void prijenosSvihSifarnika() {
        // Logs in with "111" and reaches the screen through the settings menu. Each klikToast
        // below waits for its own toast before returning, so the downloads run one after another.
        PrijenosCServer prijenos = izParametara(R.id.btnPrijenos, PrijenosCServer.class);

        assertEquals("Korisnici su prebačeni!", klikToast(prijenos.findViewById(R.id.btnLoadKorisnika)));
        assertEquals("3", broj("korisnici"));
        assertEquals("Ana Šimić", vrijednost("SELECT imeprezime FROM korisnici WHERE korisnik='ana'"));
        assertEquals("Skladišta su prebačena!", klikToast(prijenos.findViewById(R.id.btnLoadSkladista)));
        assertEquals("Šank Riva", vrijednost("SELECT naziv FROM skladista WHERE skladiste=2"));
        assertEquals("Poduzeća su prebačena!", klikToast(prijenos.findViewById(R.id.btnLoadPoduzeca)));
        assertEquals("Caffe Čakovec d.o.o.", vrijednost("SELECT naziv FROM poduzece WHERE pod_id=2"));
        assertEquals("Organizacijske jedinice su prebačene!", klikToast(prijenos.findViewById(R.id.btnLoadOrgjedinice)));
        assertEquals("3", broj("orgjedinice"));

        // From here the downloads also refill static content lists, so both the table and the
        // in-memory copy are checked. For example, there are 7 group rows but only 2 entries in
        // GrupaContent.KATEGORIJE.
        assertEquals("Uspiješan prijenos Grupa artikala.", klikToast(prijenos.findViewById(R.id.btnLoadGrupe)));
        assertEquals("7", broj("grupa_artikala"));
        assertEquals(2, GrupaContent.KATEGORIJE.size());
        assertEquals("Uspiješan prijenos Artikala.", klikToast(prijenos.findViewById(R.id.btnLoadArtikli)));
        assertEquals("8", broj("artikli"));
        assertEquals(8, ArtikliContent.ARTIKLI.size());
        assertEquals("3850000000221", ArtikliContent.getItemBySifraArtikl("221").barcode);
        assertEquals("Uspiješan prijenos ostalih šifarnika.", klikToast(prijenos.findViewById(R.id.btnLoadJedSif)));
        assertEquals("4", broj("ostali_sifarnici"));
        assertEquals("Gotovina", vrijednost("SELECT naziv FROM ostali_sifarnici WHERE sifra='GOT'"));
        // The code is stored as 'GOT' but looked up as "got", and the test expects the lookup to
        // find it.
        assertNotNull(OstaleSifreContent.getOstaloItemByIndSifra(2, "got"));
        assertEquals("Ostali šifarnici su prebačeni!", klikToast(prijenos.findViewById(R.id.btnLoadNapomene)));
        assertEquals("3", broj("SRazno"));
        assertEquals("Toplo mlijeko", RaznoContent.getRaznoById(3).getNaziv());
        assertEquals("Uspiješan prijenos Lokacija stolova.", klikToast(prijenos.findViewById(R.id.btnLoadLokacija)));
        assertEquals(2, LokacijaContent.ITEMS.size());
        assertEquals("Uspiješan prijenos Stolova.", klikToast(prijenos.findViewById(R.id.btnLoadStolovi)));
        assertEquals("5", broj("stolovi"));
        // The filter on lokacija_id=2 also checks that table 5 was stored under its location, not
        // only by its id.
        assertEquals("Terasa 2", vrijednost("SELECT naziv FROM stolovi WHERE id=5 AND lokacija_id=2"));
    }

    /** Restarts the stand-in on a copy of its data changed by promjena. */
    private void serverSPodacima(Consumer<JsonObject> promjena) throws IOException {
        JsonObject podaci = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(PODACI)), StandardCharsets.UTF_8)).getAsJsonObject();
        promjena.accept(podaci);
        File datoteka = File.createTempFile("podaci", ".json");
        datoteka.deleteOnExit();
        Files.write(datoteka.toPath(), podaci.toString().getBytes(StandardCharsets.UTF_8));
        servis.stop();
        servis = new WmServis(0, datoteka.getPath());
        funkcije.pubWebServerPrijenos = adresa();
    }

    @Test
    public void okretanjeEkranaZaVrijemePrijenosa() {
        ActivityController<PrijenosCServer> prijenos = Robolectric.buildActivity(PrijenosCServer.class).setup();
        // The click and the recreate both run while the test holds servis's monitor. The download
        // begun by the first activity instance is therefore under way when that instance is
        // destroyed. The test still expects the toast and the 3 user rows.
        synchronized (servis) {
            prijenos.get().findViewById(R.id.btnLoadKorisnika).performClick();
            prijenos.recreate();
        }
        cekaj(() -> "Korisnici su prebačeni!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", broj("korisnici"));
    }

    @Test
    public void prijenosBezServeraIBezPodataka() throws IOException {
        PrijenosCServer prijenos = izParametara(R.id.btnPrijenos, PrijenosCServer.class);

        funkcije.pubPoduzece = 9;
        assertEquals("Nema podataka za prijenos.", klikToast(prijenos.findViewById(R.id.btnLoadStolovi)));
        assertEquals("12", broj("stolovi"));

        // A first successful download sets ostali_sifarnici to 4 rows, and the poduzece count is
        // saved. The checks after the restart can then show that these rows are kept.
        assertEquals("Uspiješan prijenos ostalih šifarnika.", klikToast(prijenos.findViewById(R.id.btnLoadJedSif)));
        String poduzeca = broj("poduzece");
        // The restarted data has no simple codes and one extra company whose oib and naziv are
        // empty.
        serverSPodacima(p -> {
            p.add("jednostavneSifre", new JsonArray());
            p.getAsJsonArray("poduzeca").add(JsonParser.parseString("{\"pod_id\": 3, \"oib\": \"\", \"naziv\": \"\"}"));
        });
        assertEquals("Nema podataka za prijenos.", klikToast(prijenos.findViewById(R.id.btnLoadJedSif)));
        assertEquals("4", broj("ostali_sifarnici"));
        // The company download on that data is expected to toast a text naming
        // ArrayIndexOutOfBoundsException, and poduzece keeps its earlier count.
        assertTrue(klikToast(prijenos.findViewById(R.id.btnLoadPoduzeca)).contains("ArrayIndexOutOfBoundsException"));
        assertEquals(poduzeca, broj("poduzece"));

        servis.stop();
        assertEquals("Problem kod zapisa podataka: #err", klikToast(prijenos.findViewById(R.id.btnLoadKorisnika)));
        assertEquals("Neispravan format podataka. #err", klikToast(prijenos.findViewById(R.id.btnLoadArtikli)));
        assertEquals("11", broj("artikli"));
        assertTrue(klikToast(prijenos.findViewById(R.id.btnLoadNapomene)).startsWith("ERROR: "));
    }
}

package hr.talronor.caffebarorders;

import org.junit.Test;

import hr.talronor.caffebarorders.content.ArtikliContent;
import hr.talronor.caffebarorders.content.GrupaContent;
import hr.talronor.caffebarorders.content.LokacijaContent;
import hr.talronor.caffebarorders.content.OstaleSifreContent;
import hr.talronor.caffebarorders.content.RaznoContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 6: the download of the code tables, and its error paths. */
public class PrijenosCServerTest extends Pomocnik {

    private String broj(String tablica) {
        return vrijednost("SELECT COUNT(*) FROM " + tablica);
    }

    @Test
    public void prijenosSvihSifarnika() {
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
        assertNotNull(OstaleSifreContent.getOstaloItemByIndSifra(2, "got"));
        assertEquals("Ostali šifarnici su prebačeni!", klikToast(prijenos.findViewById(R.id.btnLoadNapomene)));
        assertEquals("3", broj("SRazno"));
        assertEquals("Toplo mlijeko", RaznoContent.getRaznoById(3).getNaziv());
        assertEquals("Uspiješan prijenos Lokacija stolova.", klikToast(prijenos.findViewById(R.id.btnLoadLokacija)));
        assertEquals(2, LokacijaContent.ITEMS.size());
        assertEquals("Uspiješan prijenos Stolova.", klikToast(prijenos.findViewById(R.id.btnLoadStolovi)));
        assertEquals("5", broj("stolovi"));
        assertEquals("Terasa 2", vrijednost("SELECT naziv FROM stolovi WHERE id=5 AND lokacija_id=2"));
    }

    @Test
    public void prijenosBezServeraIBezPodataka() {
        PrijenosCServer prijenos = izParametara(R.id.btnPrijenos, PrijenosCServer.class);

        funkcije.pubPoduzece = 9;
        assertEquals("Nema podataka za prijenos.", klikToast(prijenos.findViewById(R.id.btnLoadStolovi)));
        assertEquals("12", broj("stolovi"));

        servis.stop();
        assertEquals("Problem kod zapisa podataka: #err", klikToast(prijenos.findViewById(R.id.btnLoadKorisnika)));
        assertEquals("Neispravan format podataka. #err", klikToast(prijenos.findViewById(R.id.btnLoadArtikli)));
        assertEquals("11", broj("artikli"));
        assertTrue(klikToast(prijenos.findViewById(R.id.btnLoadNapomene)).startsWith("ERROR: "));
    }
}

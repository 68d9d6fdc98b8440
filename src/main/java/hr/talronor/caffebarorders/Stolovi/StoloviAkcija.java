/*
 * Keeps a local SQLite copy of bar tables and their ordered items in step with a remote server,
 * and saves the table being edited on the device. Server sync runs in two steps: a public fetch
 * method builds a JSON request from the global user and device fields in funkcije, sends it
 * through RequestServer, and hands the raw reply to a private writer that parses it with Gson into
 * StolPrijenos. The writers compare server rows against rows read back by dohvatiLokalnoStolove or
 * loadSveStavkeStola, then update, insert or delete them. Loading a table's items also replaces
 * the item list on the shared RadniStol.STOL and sets Stol.trenutnaNarudzba, and zapisStol saves
 * whatever that shared object holds. Every method reports problems through one message field,
 * which most methods reset when they start.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.google.gson.Gson;

import hr.talronor.caffebarorders.DatabaseHelper;
import hr.talronor.caffebarorders.RequestServer;
import hr.talronor.caffebarorders.content.ArtikliContent;
import hr.talronor.caffebarorders.funkcije;
import hr.talronor.caffebarorders.klase.Stol;
import hr.talronor.caffebarorders.klase.StolPrijenos;
import hr.talronor.caffebarorders.klase.StolStavka;
import hr.talronor.caffebarorders.klase.WmZahtjev;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class StoloviAkcija {
    /**
     * Message from the most recent call, read through getPoruka. Nested calls such as
     * dohvatiLokalnoStolove or loadSveStavkeStola reset or overwrite it, so it reflects the last
     * method that ran.
     */
    private String _poruka;

    /**
     * Passed to every DatabaseHelper this class opens and to ArtikliContent, so it must stay valid
     * for as long as this object is used.
     */
    Context context;

    public StoloviAkcija(Context context) {
        this.context = context;
    }

    /**
     * Read this after a call returns a code other than success, or false, to get the text
     * explaining why.
     */
    public String getPoruka() { return _poruka; }

    /**
     * Quotes a value as an SQLite string literal and doubles any single quotes inside, so it's
     * becomes 'it''s'. A null argument passes through String.valueOf and comes out as the literal
     * 'null', not SQL NULL.
     */
    private static String sqlTekst(String vrijednost) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(vrijednost));
    }

    // dohvati stolove
    public int DohvatiStoloveSaServera(int lokacija){
        // Refreshes the local tables for one location from the server and returns the code
        // produced by zapisiJsonStolovi: 20 on success, 15 when the server reports nothing to
        // send, 10 on a server-side or parsing error.
        int rezultatDohvata;

        RequestServer rserv = new RequestServer();
        String zahtjevStr = IzradiZahjevStolovi(lokacija);
        // The request is sent even if building it failed and produced an empty string; the reply
        // is then checked for JSON shape by the writer.
        String rez = rserv.posaljiZahtjevUgostiteljstvo("#UGOSTOLDATA",zahtjevStr);

        // The same location is passed on so that only local tables of that location are matched
        // against the server rows.
        rezultatDohvata = zapisiJsonStolovi(rez,lokacija);

        return rezultatDohvata;
    }

    /**
     * Serializes a WmZahtjev with Gson. The user, device, company and unit all come from static
     * fields in funkcije, so those must be filled in before any sync call.
     */
    private String IzradiZahjevStolovi(int lokacija){
        String json="";

        try {

            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("UGOSTOLDATA");
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);
            // The location number goes into the request filter as a string under the key lokacija.
            zahtjev.setZahtjevFilter("lokacija",String.valueOf(lokacija));

            Gson gson = new Gson();
            json = gson.toJson(zahtjev);

        } catch (Exception e) {
            // Any exception during building or serializing yields an empty request rather than
            // propagating.
            json = "";
        }
        return json;
    }

    // zapis dohvaćenih stolova u lokalnu bazu
    private int zapisiJsonStolovi(String jsonData, int lokacija) {
        // Merges server tables into the local stolovi table. The result starts at 20 and drops to
        // 15 when the server's uspjesno flag is 0, or to 10 when that flag has another value other
        // than 1, or when any exception is thrown.
        int rez = 20;
        _poruka = "";
        // One helper serves every statement in this method and is closed on both branches below.
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        // ako nisu json objekt
        if (jsonData == "" || (!jsonData.startsWith("[") && !jsonData.startsWith("{"))) {
            // This branch lies outside the try whose finally closes the helper, so the helper is
            // closed here explicitly.
            dbHelper.close();
            _poruka = "Neispravan format podataka. " + jsonData;
        } else {

            try {

                Gson gson = new Gson();
                // The reply must deserialize into StolPrijenos; a reply in array form or a
                // different shape throws, and the catch below turns that into code 10.
                StolPrijenos prijenos = gson.fromJson(jsonData, StolPrijenos.class);

                // Only a flag of exactly 1 means the documents list holds tables to merge.
                if (prijenos.getUspjesno() == 1) {
                    // Reads local tables of the same location once, before the loop; this also
                    // clears the message and may append row read errors to it.
                    ArrayList<Stol> lokalniStolovi = dohvatiLokalnoStolove(lokacija);

                    for (Stol rd : prijenos.getDokumenti()) {

                        // Nađi podatke lokalne iz serverskih podataka
                        Stol spi = null;
                        // A server table matches a local one only when company, unit and table
                        // number are all equal; the first match wins.
                        for (Stol sp : lokalniStolovi) {
                            // ako postoji u serverskim podacima na lokalnom
                            if (sp.getPoduzece() == rd.getPoduzece() && sp.getOrg_jedinica() == rd.getOrg_jedinica() && sp.getStol() == rd.getStol()) {
                                spi = sp;
                                break;
                            }
                        }

                        // A matched table is updated in place. An unmatched one is inserted as a
                        // new row with preneseno set to 1.
                        if (spi != null) {
                            // ako postoji, samo update stola
                            // ali ako postoji u lokalnoj nepunjenih i zatvoren=se onda makni tu lokalnoj, a preko servera zatvori

                            if (rd.getOtvoren().equals("Z")) {
                                // ako se radi o zatvaranju stola ali postoje neprenesene stavke onda ignoriraj i neka je stol otvoren
                                if (spi.getImaNeprebaceneStavke() > 0) {
                                    // Only the in-memory local copy is changed here; no statement
                                    // runs for this table, so its local row and items stay as they
                                    // are in this pass.
                                    spi.setOtvoren("S");
                                } else {
                                    // Items go first, then the header is reset to closed with
                                    // customer fields blanked, so a closed table keeps no item
                                    // rows.
                                    dbHelper.IzvrsiUpitNoRet("DELETE FROM stolovi_stavke WHERE stol_id="+spi.getId()+"; ");
                                    dbHelper.IzvrsiUpitNoRet("UPDATE stolovi SET preneseno = 1,otvoren='Z',dat_vrij=null,opis=null, " +
                                            "kupac_ime_prezime='',kupac_ulica='',kupac_mjesto='',kupac_kat='',kupac_telefon='',kupac_ostalo='',kor_sif='' " +
                                            "WHERE id="+spi.getId()+";");
                                }
                            } else {
                                // Stays the bare SQL word null when the server sends no timestamp,
                                // so the column is cleared instead of receiving an empty string.
                                String dat_vrij = "null";
                                if (!TextUtils.isEmpty(rd.getDat_vrij())) {
                                    dat_vrij = sqlTekst(rd.getDat_vrij());
                                }
                                // Keeps the local user code unless the server sends a non-blank
                                // one. For example, a server value of three spaces leaves the
                                // local code unchanged.
                                String korSif = spi.getKor_sif();
                                if (!TextUtils.isEmpty(rd.getKor_sif()) && !rd.getKor_sif().trim().equals("")) {
                                    korSif = rd.getKor_sif();
                                }

                                // Text fields pass through ReplaceStringNull and FormatZaSqlite
                                // before being placed between quotes. Partner and warehouse are
                                // inserted unquoted, as numbers.
                                String sql = "UPDATE stolovi SET otvoren="+sqlTekst(rd.getOtvoren())+",dat_vrij="+dat_vrij+", " +
                                        "kor_sif="+sqlTekst(korSif)+",partner="+rd.getPartner()+",partner_naziv='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getPartner_naziv()))+"'," +
                                        "kupac_ime_prezime='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacImePrezime()))+"'," +
                                        "kupac_ulica='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacUlica()))+"'," +
                                        "kupac_mjesto='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacMjesto()))+"'," +
                                        "kupac_kat='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacKat()))+"'," +
                                        "kupac_telefon='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacTelefon()))+"'," +
                                        "kupac_ostalo='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacOstalo()))+"'," +
                                        "opis='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getOpis()))+"', skladiste="+rd.getSkladiste()+" WHERE id="+spi.getId()+" ";

                                dbHelper.IzvrsiUpitNoRet(sql);
                            }
                        } else {
                            // ako ne postoji onda uvijek upiši

                            dbHelper.ZapisiPodatke("stolovi",
                                    new String[]{"naziv", "poduzece", "org_jedinica", "stol", "aktivan", "lokacija_id", "otvoren", "kor_sif", "partner",
                                            "partner_naziv", "opis", "skladiste", "preneseno",
                                            "kupac_ime_prezime","kupac_ulica","kupac_mjesto","kupac_kat","kupac_telefon","kupac_ostalo"},
                                    new String[]{
                                            rd.getNaziv(),
                                            String.valueOf(rd.getPoduzece()),
                                            String.valueOf(rd.getOrg_jedinica()),
                                            String.valueOf(rd.getStol()),
                                            rd.getAktivan() ? "1" : "0",
                                            String.valueOf(rd.getLokacijaId()),
                                            rd.getOtvoren(),
                                            rd.getKor_sif(),
                                            String.valueOf(rd.getPartner()),
                                            funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getPartner_naziv())),
                                            funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getOpis())),
                                        String.valueOf(rd.getSkladiste()),
                                        "1",
                                        funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacImePrezime())),
                                        funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacUlica())),
                                        funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacMjesto())),
                                        funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacKat())),
                                        funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacTelefon())),
                                        funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(rd.getKupacOstalo()))
                                    });
                        }
                    }
                } else {
                    // A flag of 0 is kept apart from real errors so callers can tell an empty
                    // transfer from a failure.
                    if (prijenos.getUspjesno() == 0) {
                        rez = 15;
                        _poruka = "Nema podataka za prijenos.";
                    } else {
                        rez = 10;
                        _poruka = "Greška kod zapisa Stolova: " + prijenos.getGreska();
                    }
                }

            } catch (Exception e) {
                // Covers parse errors, null documents lists and database errors; statements
                // already run for earlier tables stay applied.
                rez = 10;
                _poruka = "Greška: " + e.getMessage();
            } finally {
                // Runs even when the catch sets an error code.
                dbHelper.close();
            }
        }
        return rez;
    }

    /**
     * Pulls the items of the given table number and merges them locally. It returns 1 when items
     * were written, 0 when the reply was not JSON or held no items, and -1 on an error.
     */
    public int DohvatiStavkeStolaSaServera(int stolBroj){
        int rezultatDohvata;

        RequestServer rserv = new RequestServer();
        String zahtjevStr = IzradiZahjev(stolBroj);
        String rez = rserv.posaljiZahtjevUgostiteljstvo("#UGOSTOLDOC",zahtjevStr);

        rezultatDohvata = ZapisStavkaStolaSaServera(rez,stolBroj);

        return rezultatDohvata;
    }

    /**
     * Builds the item request the same way as the table request, using the same global fields from
     * funkcije.
     */
    private String IzradiZahjev(int stolBroj) {
        String json="";

        try {

            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("#UGOSTOLDOC");
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);
            // The table number is carried in the second argument of setZahtjevPopuniExtra; the
            // other three are empty strings.
            zahtjev.setZahtjevPopuniExtra("",stolBroj,"","");

            Gson gson = new Gson();
            json = gson.toJson(zahtjev);

        } catch (Exception e) {
            json = "";
        }
        return json;
    }

    /**
     * For each table document it upserts server items by GUID, deletes local items the server no
     * longer has, then rewrites or resets the table header depending on what is left locally.
     */
    private int ZapisStavkaStolaSaServera(String jsonData, int stolBroj){
        // rez: 0-nema se zapisalo ništa u lokalnu bazu
        // 1 - uredu
        // neka negativna vrijednost ako je bilo nevažećih podataka
        int rez = 1;
        _poruka = "";
        ArrayList<StolStavka> lokalneStavke = new ArrayList<>();

        // ako nisu json objekt
        if (jsonData == "" || (!jsonData.startsWith("[") && !jsonData.startsWith("{"))) {
            // Returns before opening a database helper, so nothing is written.
            rez = 0;
        } else {

            DatabaseHelper dbHelper = new DatabaseHelper(context);

        int stolId;
        ArrayList<StolStavka> stavkeLokal;

            try {

                Gson gson = new Gson();
                StolPrijenos prijenos = gson.fromJson(jsonData, StolPrijenos.class);
                int brojStavakanaStoluServer = 0;

                // Any flag other than 1 ends the call with -1. The finally block below still
                // closes the helper after this return.
                if (prijenos.getUspjesno() != 1) {
                    rez = -1;
                    if (!TextUtils.isEmpty(prijenos.getGreska()))
                        _poruka = "PROBLEM: " + prijenos.getGreska();
                    return rez;
                }

                // A reply may carry several table documents; each is matched to a local table by
                // company, unit and table number.
                for (Stol doc : prijenos.getDokumenti()) {
                    // dohvati u lokalnoj bazi dokumente za stol
                    stolId = dbHelper.VratiKljucInt("SELECT id FROM stolovi WHERE poduzece="+doc.getPoduzece()+" AND org_jedinica="+doc.getOrg_jedinica()+" AND stol="+doc.getStol());

                    // A lookup that finds no row yields a key of 0 or less, and that document's
                    // items are skipped entirely.
                    if (stolId <= 0){
                        // ovo se nebi smjelo desiti ali ako ne postoji lokalno onda ignoriraj te stavke
                        continue;
                    }

                    // ucitaj lokalne stavke za trenutni lokalni stol tog dokumenta
                    stavkeLokal = loadSveStavkeStola(stolId);

                    // Each server item updates the matching local row or inserts a new one, then
                    // overwrites the article's price in artikli with the item's cijena_m. When two
                    // items share an article, the later one's price remains.
                    if (doc.getStavke() != null && doc.getStavke().size() > 0) {

                        // zapiši stavke u lokalnu bazu
                        for (StolStavka st : doc.getStavke()) {
                            // Counted across all documents in the reply, not per table; it decides
                            // whether the call returns 0.
                            brojStavakanaStoluServer += 1;
                            // Items are matched by GUID alone, not by table, so an item that moved
                            // to another table is updated in place and keeps its old stol_id.
                            int stKey = dbHelper.VratiKljucInt("SELECT id FROM stolovi_stavke WHERE st_guid="+sqlTekst(st.getStavkaGuid())+";");
                            if (stKey > 0) {
                                dbHelper.UpdatePodatke("stolovi_stavke",
                                        new String[]{
                                                "sifra",
                                                "kolicina",
                                                "skladiste",
                                                "dat_uno",
                                                "kor_sif",
                                                "izlaz_kljuc",
                                                "izlaz_stavka",
                                                "narudzba",
                                                "napomena",
                                                "kljuc",
                                                "ispisano",
                                                "cijena_m"
                                        },
                                        new String[] {
                                                st.getSifra(),
                                                String.valueOf(st.getKolicina()),
                                                String.valueOf(st.getSkladiste()),
                                                st.getDatUno(),
                                                st.getKorisnik(),
                                                String.valueOf(st.getIzlazKljuc()),
                                                String.valueOf(st.getIzlazStavka()),
                                                String.valueOf(st.getNarudzba()),
                                                st.getNapomena(),
                                                String.valueOf(st.getKljuc()),
                                                String.valueOf(st.getIspisano()),
                                                String.valueOf(st.getCijena_m())
                                        },"id=?",new String[] {String.valueOf(stKey)});
                            } else {
                                // New rows get empty container and sb fields, and store the server
                                // GUID so later syncs find them.
                                dbHelper.ZapisiPodatke("stolovi_stavke",new String[]{"stol_id", "rbr","spremnikKljuc","sb","sifra","kolicina","skladiste","dat_uno","kor_sif","izlaz_kljuc","izlaz_stavka","narudzba","napomena","kljuc","st_guid","ispisano","cijena_m"},
                                        new String[]{String.valueOf(stolId), String.valueOf(st.getRbr()),"","",st.getSifra(),String.valueOf(st.getKolicina()),
                                                String.valueOf(st.getSkladiste()),st.getDatUno(),st.getKorisnik(),String.valueOf(st.getIzlazKljuc()),String.valueOf(st.getIzlazStavka()),
                                                String.valueOf(st.getNarudzba()),st.getNapomena(),String.valueOf(st.getKljuc()),st.getStavkaGuid(),String.valueOf(st.getIspisano()),String.valueOf(st.getCijena_m())});
                            }

                            // update i cijena artikla
                            dbHelper.IzvrsiUpitNoRet("UPDATE artikli SET cijena="+st.getCijena_m()+" WHERE artikl="+sqlTekst(st.getSifra())+"; ");
                        }

                    }

                    // pobrisi stavke s lokalne baze koje se ne nalaze na serveru
                    boolean brisi = false, imaNeprebaceneStavke = false;
                    // Items were loaded before the upsert, so items inserted just now are not in
                    // this list. GUIDs are compared ignoring case.
                    for (StolStavka stLoc : stavkeLokal) {
                        brisi = true;
                        if (doc.getStavke() != null) for (StolStavka stServer : doc.getStavke()) {
                            if (stLoc.getStavkaGuid().toLowerCase().equals(stServer.getStavkaGuid().toLowerCase())) {
                                brisi = false;
                                break;
                            }
                        }

                        // A local item missing from the server is deleted only if it has a nonzero
                        // key. Items with key 0 are kept. For example, local items with keys 5 and
                        // 0 that are both absent on the server leave only the key-0 item.
                        if (brisi && stLoc.getKljuc() > 0) {
                            // ukoliko je stavka prenesena na server i nalazi se lokalno onda je obrisati
                            dbHelper.IzvrsiUpitNoRet("DELETE FROM stolovi_stavke WHERE st_guid="+sqlTekst(stLoc.getStavkaGuid())+"; ");
                        }

                        // Any key-0 item left locally blocks the header overwrite further down.
                        if (stLoc.getKljuc() == 0) {
                            imaNeprebaceneStavke = true;
                        }
                    }

                    ArtikliContent.setContext(context);
                    // Reloads after the upserts and deletions; this also replaces the item list on
                    // RadniStol.STOL and resets Stol.trenutnaNarudzba.
                    ArrayList<StolStavka> sveStavke = loadSveStavkeStola(stolId);
                    if (sveStavke.size() == 0){
                        // No items left: the table is reset to closed with preneseno set to -1 and
                        // all partner, customer and warehouse data cleared.
                        dbHelper.IzvrsiUpitNoRet("UPDATE stolovi SET preneseno = -1,otvoren='Z',dat_vrij=null, kor_sif='',partner=0,partner_naziv='',opis='', kupac_ime_prezime='',kupac_ulica='',kupac_mjesto='',kupac_kat='',kupac_telefon='',kupac_ostalo='',skladiste=null WHERE id="+stolId+" ");
                    } else {
                        // Without unsent items the header takes the server's state. With them,
                        // only za_brisanje is set, and dohvatiLokalnoStolove later reads that
                        // column into each Stol.
                        if (!imaNeprebaceneStavke) {
                            String dat_vrij = "null";
                            if (!TextUtils.isEmpty(doc.getDat_vrij())) {
                                dat_vrij = sqlTekst(doc.getDat_vrij());
                            }
                            dbHelper.IzvrsiUpitNoRet("UPDATE stolovi SET preneseno = 1,otvoren="+sqlTekst(doc.getOtvoren())+",dat_vrij="+dat_vrij+", kor_sif='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getKor_sif()))+"',partner="+doc.getPartner()+",partner_naziv='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getPartner_naziv()))+"'," +
                                    "kupac_ime_prezime='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getKupacImePrezime()))+"'," +
                                    "kupac_ulica='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getKupacUlica()))+"'," +
                                    "kupac_mjesto='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getKupacMjesto()))+"'," +
                                    "kupac_kat='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getKupacKat()))+"'," +
                                    "kupac_telefon='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getKupacTelefon()))+"'," +
                                    "kupac_ostalo='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getKupacOstalo()))+"'," +
                                    "opis='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(doc.getOpis()))+"', skladiste="+doc.getSkladiste()+" WHERE id="+stolId+" ");
                        } else {
                            // ima neprenesenih stavki, označi stol
                            dbHelper.IzvrsiUpitNoRet("UPDATE stolovi SET za_brisanje = 1 WHERE id="+stolId+" ");

                        }
                    }
                }

                // server nije vratio nijednu stavku
                if (brojStavakanaStoluServer == 0) {
                    // Zero server items across the whole reply gives 0, even if headers were reset
                    // or local items were deleted.
                    rez = 0;
                }

            } catch (Exception e) {
                // Any exception gives -1 and the exception text. Changes made for earlier
                // documents are not rolled back.
                rez = -1;
                _poruka = e.toString();
            } finally {
                // Runs on the early return as well.
                dbHelper.close();
            }
        }

        return rez;
    }

    // DOHVAT STOLOVA
    public ArrayList<Stol> dohvatiLokalnoStolove(int zaLokaciju) {
        // Returns local tables joined with the user's full name. A location of 0 or less returns
        // tables of every location.
        _poruka = "";
        ArrayList<Stol> listStol = new ArrayList<>();

        DatabaseHelper dbHelper = new DatabaseHelper(context);

        try {
            String sel = "";
            if (zaLokaciju > 0) {
                sel = " WHERE lokacija_id = "+zaLokaciju+" ";
            }

            // The LEFT JOIN keeps tables with no matching user; their korisnik_ime is null.
            String queryStolovi = "SELECT A.*, K.imeprezime AS korisnik_ime FROM stolovi A LEFT JOIN korisnici K ON K.korisnik=kor_sif "+sel;
            Cursor curObjekti = dbHelper.VratiPodatkeRaw(queryStolovi);

            while (curObjekti.moveToNext()) {

                try {

                    int id = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("id"));
                    int poduzece = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("poduzece"));
                    int org_jedinica = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("org_jedinica"));
                    int stol = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("stol"));
                    String otvoren = curObjekti.getString(curObjekti.getColumnIndexOrThrow("otvoren"));
                    String opis = curObjekti.getString(curObjekti.getColumnIndexOrThrow("opis"));
                    int lokacijaId = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("lokacija_id"));
                    String naziv = curObjekti.getString(curObjekti.getColumnIndexOrThrow("naziv"));
                    String kor_sif = curObjekti.getString(curObjekti.getColumnIndexOrThrow("kor_sif"));
                    int aktivan = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("aktivan"));
                    String dat_vrij = curObjekti.getString(curObjekti.getColumnIndexOrThrow("dat_vrij"));
                    String korisnik_ime = curObjekti.getString(curObjekti.getColumnIndexOrThrow("korisnik_ime"));
                    // The za_brisanje column is passed to Stol as the unsent-items marker that
                    // zapisStol and ZapisStavkaStolaSaServera write.
                    int imaNeprebaceno = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("za_brisanje"));

                    Stol nstol = new Stol(id, poduzece, org_jedinica, stol, otvoren, dat_vrij, 0, 0, kor_sif, "", "", 0, korisnik_ime, opis, 0,0,lokacijaId,naziv,kor_sif,(aktivan == 1),imaNeprebaceno);
                    nstol.setKupacImePrezime(curObjekti.getString(curObjekti.getColumnIndexOrThrow("kupac_ime_prezime")));
                    nstol.setKupacUlica(curObjekti.getString(curObjekti.getColumnIndexOrThrow("kupac_ulica")));
                    nstol.setKupacMjesto(curObjekti.getString(curObjekti.getColumnIndexOrThrow("kupac_mjesto")));
                    nstol.setKupacKat(curObjekti.getString(curObjekti.getColumnIndexOrThrow("kupac_kat")));
                    nstol.setKupacTelefon(curObjekti.getString(curObjekti.getColumnIndexOrThrow("kupac_telefon")));
                    nstol.setKupacOstalo(curObjekti.getString(curObjekti.getColumnIndexOrThrow("kupac_ostalo")));

                    listStol.add(nstol);

                } catch (Exception e) {
                    // A row that fails to read is skipped and its error appended, so the list can
                    // be shorter than the table while still being returned.
                    _poruka += e.getMessage();
                }
            }
            curObjekti.close();

        } catch (Exception ex) {
            _poruka += ex.getMessage();
        } finally {
            dbHelper.close();
        }

        return listStol;
    }

    public ArrayList<StolStavka> loadSveStavkeStola(int stol) {
        // Requires RadniStol.STOL to be non-null, because it is used before the try. Besides
        // returning the items, it installs them on that shared object and recomputes the highest
        // order number.
        final String SORT = "narudzba";
        final String SORTCOUNT = "rbr";

        _poruka = "";
        ArrayList<StolStavka> listStavka = new ArrayList<>();

        // Clears the shared item list and the change flag up front, so a failed query leaves
        // RadniStol.STOL with whatever rows were read before the failure.
        RadniStol.STOL.setStavke(listStavka);
        RadniStol.STOL.setImaPromjena(false);
        Stol.trenutnaNarudzba = 1;
        // Starts at 1, so a table with no items, or only items with order 1 or lower, yields 1.
        int najveca_br_narudzbe = 1;

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {

            // Items come ordered by order number, then row number. The article join supplies name,
            // unit and price.
            String queryStavke = "SELECT A.*, R.artikl AS artikl_sifra, R.jmj,R.naziv AS naziv_artikl, R.id AS artikl_id, R.cijena AS cijena_artikl FROM stolovi_stavke A  " +
                    "LEFT JOIN artikli R ON R.artikl=A.sifra " +
                    "WHERE A.stol_id=" + stol + "  ORDER BY " + SORT + ", " + SORTCOUNT + " ;";
            Cursor curStavke = dbHelper.VratiPodatkeRaw(queryStavke);
            while (curStavke.moveToNext()) {

                int id = curStavke.getInt(curStavke.getColumnIndexOrThrow("id"));
                int st_stol_id = curStavke.getInt(curStavke.getColumnIndexOrThrow("stol_id"));
                int st_rbr = curStavke.getInt(curStavke.getColumnIndexOrThrow("rbr"));
                int st_skladiste = curStavke.getInt(curStavke.getColumnIndexOrThrow("skladiste"));
                String st_sifra = curStavke.getString(curStavke.getColumnIndexOrThrow("sifra"));
                String st_sb = curStavke.getString(curStavke.getColumnIndexOrThrow("sb"));
                double st_kolicina = curStavke.getDouble(curStavke.getColumnIndexOrThrow("kolicina"));
                String st_spremnikKljuc = curStavke.getString(curStavke.getColumnIndexOrThrow("spremnikKljuc"));
                String st_datuno = curStavke.getString(curStavke.getColumnIndexOrThrow("dat_uno"));
                String st_korsif = curStavke.getString(curStavke.getColumnIndexOrThrow("kor_sif"));
                String artikl_naziv = curStavke.getString(curStavke.getColumnIndexOrThrow("naziv_artikl"));
                String artikl_jmj = curStavke.getString(curStavke.getColumnIndexOrThrow("jmj"));
                int izlaz_kljuc = curStavke.getInt(curStavke.getColumnIndexOrThrow("izlaz_kljuc"));
                int izlaz_stavka = curStavke.getInt(curStavke.getColumnIndexOrThrow("izlaz_stavka"));
                // The price comes from the articles table, not from the item's own cijena_m. An
                // item whose article is missing gets no joined price.
                double cijena_m = curStavke.getDouble(curStavke.getColumnIndexOrThrow("cijena_artikl"));
                String napomena = curStavke.getString(curStavke.getColumnIndexOrThrow("napomena"));
                int narudzba = curStavke.getInt(curStavke.getColumnIndexOrThrow("narudzba"));
                int st_kljuc = curStavke.getInt(curStavke.getColumnIndexOrThrow("kljuc"));
                String st_guid = curStavke.getString(curStavke.getColumnIndexOrThrow("st_guid"));
                int st_ispisano = curStavke.getInt(curStavke.getColumnIndexOrThrow("ispisano"));

                StolStavka stavka = new StolStavka(id, st_stol_id, st_rbr, st_skladiste, st_sifra, st_sb, st_kolicina, st_korsif, st_datuno, cijena_m, st_spremnikKljuc, "", artikl_naziv, "", artikl_jmj, izlaz_kljuc, izlaz_stavka, 0.0, napomena, narudzba, st_kljuc,st_guid);
                stavka.setIspisano(st_ispisano);
                listStavka.add(stavka);

                // For order numbers 1, 3 and 2 the maximum becomes 3, and that ends up in
                // Stol.trenutnaNarudzba.
                if (narudzba > najveca_br_narudzbe) {
                    najveca_br_narudzbe = narudzba;
                }

            }
            curStavke.close();

        } catch (Exception ex) {
            _poruka = "ERROR: " + ex.toString();
        } finally {
            dbHelper.close();
        }

        // Set again after the loop, so the shared object holds the final list even if the query
        // threw.
        RadniStol.STOL.setStavke(listStavka);
        Stol.trenutnaNarudzba = najveca_br_narudzbe;

        return listStavka;
    }

    public boolean zapisStol(int preneseno) {
        // Persists RadniStol.STOL and its items. It returns false with a message when the shared
        // table or its list is missing, or when a statement throws; statements run before the
        // failure stay applied.
        _poruka = "";
        boolean uredu = true;
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        try {

            if (RadniStol.STOL == null) {
                throw new Exception("Nepostojeći stol. Zapis nije moguć.");
            }

            if (RadniStol.STOL.getStavke() == null) {
                throw new Exception("Stol nije ispravan.");
            }

            // Removed items are deleted by GUID, and the removed list is emptied so a second save
            // does not repeat the deletes.
            if (RadniStol.STOL.getObrisaneStavke() != null && RadniStol.STOL.getObrisaneStavke().size() > 0) {
                for (StolStavka st : RadniStol.STOL.getObrisaneStavke()) {
                    int stKey = dbHelper.VratiKljucInt("SELECT id FROM stolovi_stavke WHERE st_guid="+sqlTekst(st.getStavkaGuid())+"; ");
                    if (stKey > 0) {
                        dbHelper.IzvrsiUpitNoRet("DELETE FROM stolovi_stavke WHERE id = "+stKey+" ");
                        RadniStol.STOL.setImaPromjena(true);
                    }

                }

                RadniStol.STOL.setObrisaneStavke(new ArrayList<>());
            }

            // An empty item list takes the else branch, which deletes every item row of the table
            // and closes it.
            if (RadniStol.STOL.getStavke().size() > 0) {

                // One timestamp is taken once, so every item written in this save and the table
                // header share the same value.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentTime = new Date();

                boolean imaneprebacenihStavki = false;
                for(StolStavka cv: RadniStol.STOL.getStavke()
                ) {
                    // A single item with key 0 is enough to mark the table with za_brisanje = 1
                    // below.
                    if (!imaneprebacenihStavki && cv.getKljuc() == 0) {
                        imaneprebacenihStavki = true;
                    }

                    // Existing rows are found by GUID. Updating them restamps the entry time and
                    // user with the current ones and marks the table as changed.
                    int stKey = dbHelper.VratiKljucInt("SELECT id FROM stolovi_stavke WHERE st_guid="+sqlTekst(cv.getStavkaGuid())+"; ");
                    if (stKey > 0) {
                        dbHelper.UpdatePodatke("stolovi_stavke",
                                new String[]{
                                        "spremnikKljuc",
                                        "sb",
                                        "sifra",
                                        "kolicina",
                                        "skladiste",
                                        "dat_uno",
                                        "kor_sif",
                                        "napomena"
                                },
                                new String[] {
                                        "",
                                        "",
                                        cv.getSifra(),
                                        String.valueOf(cv.getKolicina()),
                                        String.valueOf(cv.getSkladiste()),
                                        formatter.format(currentTime),
                                        funkcije.pubKorisnik,
                                        cv.getNapomena()

                                },"id=?",new String[] {String.valueOf(stKey)});

                        RadniStol.STOL.setImaPromjena(true);

                    } else {
                        // A new item always gets a fresh random GUID here, whatever GUID it
                        // carried before.
                        String new_st_guid = UUID.randomUUID().toString();
                        dbHelper.ZapisiPodatke("stolovi_stavke",new String[]{"stol_id", "rbr","spremnikKljuc","sb","sifra","kolicina","skladiste","dat_uno","kor_sif","kljuc_ulaz", "narudzba","napomena", "st_guid", "ispisano"},
                                new String[]{
                                        String.valueOf(cv.getStolId()),
                                        String.valueOf(cv.getRbr()),
                                        "",
                                        "",
                                        cv.getSifra(),
                                        String.valueOf(cv.getKolicina()),
                                        String.valueOf(cv.getSkladiste()),
                                        formatter.format(currentTime),
                                        funkcije.pubKorisnik,
                                        "0",
                                        String.valueOf(cv.getNarudzba()),
                                        cv.getNapomena(),
                                        new_st_guid,
                                        "0"
                                });
                        // Writing the GUID back lets the next save update this row instead of
                        // inserting it again.
                        cv.setStavkaGuid(new_st_guid);
                    }
                }

                // The header is set to open with the caller's preneseno value, the current time
                // and user, and the partner cleared. The description is written as an empty
                // string.
                dbHelper.IzvrsiUpitNoRet("UPDATE stolovi SET preneseno = "+preneseno+","+
                        "otvoren='S',"+
                        "dat_vrij='"+formatter.format(currentTime)+"', "+
                        "kor_sif="+sqlTekst(funkcije.pubKorisnik)+","+
                        "partner=null,"+
                        "partner_naziv='',"+
                        "kupac_ime_prezime='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(RadniStol.STOL.getKupacImePrezime()))+"',"+
                        "kupac_ulica='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(RadniStol.STOL.getKupacUlica()))+"',"+
                        "kupac_mjesto='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(RadniStol.STOL.getKupacMjesto()))+"',"+
                        "kupac_kat='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(RadniStol.STOL.getKupacKat()))+"',"+
                        "kupac_telefon='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(RadniStol.STOL.getKupacTelefon()))+"',"+
                        "kupac_ostalo='"+funkcije.FormatZaSqlite(funkcije.ReplaceStringNull(RadniStol.STOL.getKupacOstalo()))+"',"+
                        "opis='"+ ""+"', "+
                        "za_brisanje = "+(imaneprebacenihStavki?1:0)+", "+
                        "skladiste="+RadniStol.STOL.getSkladiste()+
                        " WHERE id="+RadniStol.STOL.getId()+" ");


            } else {

               // Item rows go first, then the header is closed with its timestamp cleared and the
               // current user recorded.
               dbHelper.IzvrsiUpitNoRet("DELETE FROM stolovi_stavke WHERE stol_id="+RadniStol.STOL.getId()+";");
                dbHelper.IzvrsiUpitNoRet("UPDATE stolovi SET preneseno = 0,otvoren='Z',dat_vrij=null, "+
                        "kupac_ime_prezime='',"+
                        "kupac_ulica='',"+
                        "kupac_mjesto='',"+
                        "kupac_kat='',"+
                        "kupac_telefon='',"+
                        "kupac_ostalo='',"+
                        "kor_sif="+sqlTekst(funkcije.pubKorisnik)+" WHERE id="+RadniStol.STOL.getId()+";");
            }

        } catch (Exception ex) {
            uredu = false;
            _poruka = ex.getMessage();
        } finally {
            dbHelper.close();
        }

        return uredu;
    }

}

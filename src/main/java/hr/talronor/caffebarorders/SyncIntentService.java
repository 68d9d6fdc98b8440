/*
 * Pushes locally changed tables and their unprinted items to the server in the background, then
 * writes the server's verdict for each table back into the local database. onHandleIntent takes a
 * Messenger from the "handler" extra and, when the network is up and the action is
 * ACTION_SYNC_ALL, calls PrepareStolSyncToNetis. That method loads rows with preneseno 0 or 2,
 * builds Stol objects with StolStavka lists, sends them as one JSON array and parses a
 * RezultatJson reply. Every outcome goes back through PozadinskaPoruka, so the Messenger must be
 * set before any message is sent. The preneseno column is the shared state: after a reply, 1 marks
 * a table sent and -1 marks it closed and reset.
 */
package hr.talronor.caffebarorders;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;

import hr.talronor.caffebarorders.klase.RezultatJson;
import hr.talronor.caffebarorders.klase.RezultatJsonDokument;
import hr.talronor.caffebarorders.klase.Stol;
import hr.talronor.caffebarorders.klase.StolStavka;

import java.util.ArrayList;

public class SyncIntentService extends IntentService {
    /**
     * Reply channel read from the intent; PozadinskaPoruka sends every success and error text
     * through it.
     */
    private Messenger handler;
    /**
     * Raw server reply from the last send; it is parsed into RezultatJson right after it is
     * received.
     */
    String rez = "";
    /**
     * PozadinskaPoruka itself puts 1 for success and 0 for failure in arg1.
     */
    public static final int STATUS_RUNNING = 0; public static final int STATUS_FINISHED = 1; public static final int STATUS_ERROR = 2;
    public static final String ACTION_SYNC_ALL = "hr.talronor.caffebarorders.action.ALL";
    /**
     * IntentService runs onHandleIntent on a worker thread with this name, one intent at a time.
     */
    public SyncIntentService() {
        super("SyncIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When offline it returns before reading the Messenger, so nothing is changed and no
        // message is sent.
        if (!InternetChecker.isNetworkAvaliable(this)) {return;} //nema internet
        try {
            // A failure here is caught and ignored, leaving handler as it was.
            handler = (Messenger) intent.getParcelableExtra("handler");
        } catch (Exception ex) {
            ex.getMessage();
        }
        // Any action other than ACTION_SYNC_ALL is ignored.
        if (intent != null && InternetChecker.isNetworkAvaliable(this)) {
            final String actionKey = intent.getAction();
            if (ACTION_SYNC_ALL.equals(actionKey)) {
                PrepareStolSyncToNetis(intent);
            }
        }
    }

    /**
     * One sync round: read pending tables, send them, apply the reply. The DatabaseHelper opened
     * here is closed in finally on every path.
     */
    private void PrepareStolSyncToNetis(Intent intent) {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        ArrayList<Stol> stolovi = new ArrayList<>();

        try {
            // IFNULL turns a NULL preneseno into -1, so such rows are never picked up; only status
            // 0 or 2 is sent.
            String upit = "SELECT * FROM stolovi WHERE IFNULL(preneseno, -1) = 0 OR IFNULL(preneseno, -1) = 2";
            Cursor cur = dbHelper.VratiPodatkeRaw(upit);

            while (cur.moveToNext()) {
                int id = cur.getInt(cur.getColumnIndexOrThrow("id"));
                int poduzece = cur.getInt(cur.getColumnIndexOrThrow("poduzece"));
                int org_jedinica = cur.getInt(cur.getColumnIndexOrThrow("org_jedinica"));
                int broj = cur.getInt(cur.getColumnIndexOrThrow("stol"));
                String datum = cur.getString(cur.getColumnIndexOrThrow("dat_vrij"));
                String opis = cur.getString(cur.getColumnIndexOrThrow("opis"));
                int skladiste = cur.getInt(cur.getColumnIndexOrThrow("skladiste"));
                String datuno = cur.getString(cur.getColumnIndexOrThrow("dat_uno"));
                String korsif = cur.getString(cur.getColumnIndexOrThrow("kor_sif"));
                String otvoren = cur.getString(cur.getColumnIndexOrThrow("otvoren"));
                int partner = cur.getInt(cur.getColumnIndexOrThrow("partner"));
                int narucitelj = cur.getInt(cur.getColumnIndexOrThrow("narucitelj"));
                int izKljuc = cur.getInt(cur.getColumnIndexOrThrow("izlaz_kljuc"));
                int lokacijaId = cur.getInt(cur.getColumnIndexOrThrow("lokacija_id"));
                int status = cur.getInt(cur.getColumnIndexOrThrow("preneseno"));

                // Columns that stolovi does not supply are passed as empty strings, zeros or true;
                // the row's preneseno becomes the Stol status.
                Stol stol = new Stol(id, poduzece,org_jedinica, broj, otvoren, datum, skladiste, partner,korsif,datuno,"", narucitelj, "", opis, status, izKljuc, lokacijaId,"","",true,0);

                stol.setKupacImePrezime(cur.getString(cur.getColumnIndexOrThrow("kupac_ime_prezime")));
                stol.setKupacUlica(cur.getString(cur.getColumnIndexOrThrow("kupac_ulica")));
                stol.setKupacMjesto(cur.getString(cur.getColumnIndexOrThrow("kupac_mjesto")));
                stol.setKupacKat(cur.getString(cur.getColumnIndexOrThrow("kupac_kat")));
                stol.setKupacTelefon(cur.getString(cur.getColumnIndexOrThrow("kupac_telefon")));
                stol.setKupacOstalo(cur.getString(cur.getColumnIndexOrThrow("kupac_ostalo")));

                //procitaj stavke
                boolean imaStavke = false;
                ArrayList<StolStavka> stavke = new ArrayList<>();
                // Items are read separately for each table by its id.
                Cursor curStavke = dbHelper.VratiPodatkeRaw("SELECT * FROM stolovi_stavke WHERE stol_id = " + id + " ");
                while (curStavke.moveToNext()) {
                    imaStavke = true;
                    int idStavka = curStavke.getInt(curStavke.getColumnIndexOrThrow("id"));
                    int stRbr = curStavke.getInt(curStavke.getColumnIndexOrThrow("rbr"));
                    int stSkladiste = curStavke.getInt(curStavke.getColumnIndexOrThrow("skladiste"));
                    String stSifra = curStavke.getString(curStavke.getColumnIndexOrThrow("sifra"));
                    String stSb = curStavke.getString(curStavke.getColumnIndexOrThrow("sb"));
                    double stKolicina = curStavke.getDouble(curStavke.getColumnIndexOrThrow("kolicina"));
                    String stSpremnikKljuc = curStavke.getString(curStavke.getColumnIndexOrThrow("spremnikKljuc"));
                    String stDatuno = curStavke.getString(curStavke.getColumnIndexOrThrow("dat_uno"));
                    String stKorsif = curStavke.getString(curStavke.getColumnIndexOrThrow("kor_sif"));
                    int izlazKljuc = curStavke.getInt(curStavke.getColumnIndexOrThrow("izlaz_kljuc"));
                    int izlazStavka = curStavke.getInt(curStavke.getColumnIndexOrThrow("izlaz_stavka"));
                    int narudzba = curStavke.getInt(curStavke.getColumnIndexOrThrow("narudzba"));
                    int kljuc = curStavke.getInt(curStavke.getColumnIndexOrThrow("kljuc"));
                    int ispisano = curStavke.getInt(curStavke.getColumnIndexOrThrow("ispisano"));
                    String stNapomena = curStavke.getString(curStavke.getColumnIndexOrThrow("napomena"));
                    String guid = curStavke.getString(curStavke.getColumnIndexOrThrow("st_guid"));
                    // Only items with ispisano 0 are sent. imaStavke is set by any item row, so a
                    // table whose items are all printed still gets an empty list, while a table
                    // with no items keeps none.
                    if (ispisano == 0) {
                        stavke.add(new StolStavka(idStavka, id, stRbr, stSkladiste, stSifra, stSb, stKolicina, stKorsif, stDatuno, 0.0d, stSpremnikKljuc, "", "", "", "", izlazKljuc, izlazStavka, 0.0d, stNapomena, narudzba, kljuc, guid));
                    }
                }
                if (imaStavke) {
                    stol.setStavke(stavke);
                }
                stolovi.add(stol);
                // Each item cursor is closed inside the outer loop, once per table.
                curStavke.close();
            } //kraj svih stolova

            cur.close();

            // With no pending table, nothing is sent and no message is posted.
            if (stolovi.size() > 0) {
                Gson gson = new Gson();
                // All pending tables go out in one request, so a single reply covers the whole
                // batch.
                String jsonData = gson.toJson(stolovi);

                String metoda = "#UGOSTOLZAPIS";
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevUgostiteljstvo(metoda, jsonData);
                try {
                    // A reply that fails to parse, or parses to null, lands in the catch below as
                    // an ERROR SYNC message.
                    RezultatJson rezultat = gson.fromJson(rez, RezultatJson.class);
                    // 1 means the batch was accepted and each document result is applied by its
                    // dokumentId; -1 reports errors; any other value posts nothing.
                    if (rezultat.getUspjesanZapis() == 1) {
                        //azuriraj baze svakog stola
                        if (rezultat.getRezultatPoDokumentu().size() > 0) {
                            for (RezultatJsonDokument rd : rezultat.getRezultatPoDokumentu()) {
                                if (rd.getUspjelo()) {
                                    // Action 1 marks the table sent and sets kljuc 1 on its items.
                                    // Any other action closes it: otvoren 'Z', timestamps and user
                                    // cleared, items deleted, and preneseno -1, which keeps it out
                                    // of the next SELECT.
                                    if (rd.getAkcija() == 1) { //unesen
                                        dbHelper.IzvrsiUpitNoRet("UPDATE stolovi SET preneseno = 1, za_brisanje = 0 WHERE id = " + rd.getDokumentId() + " ");
                                        dbHelper.IzvrsiUpitNoRet("UPDATE stolovi_stavke SET kljuc = 1 WHERE stol_id = " + rd.getDokumentId() + " ");
                                    } else { //naplacen
                                        dbHelper.IzvrsiUpitNoRet("UPDATE stolovi SET preneseno = -1, otvoren='Z', za_brisanje = 0, dat_vrij=null, dat_uno=null, kor_sif=null, prebaceno_na_kljuc=null  WHERE id = " + rd.getDokumentId() + " ");
                                        dbHelper.IzvrsiUpitNoRet("DELETE FROM stolovi_stavke WHERE stol_id = " + rd.getDokumentId() + " ");
                                    }
                                } else {
                                    //NIJE USPJELO
                                    if (rd.getRazlog() != null && !rd.getRazlog().equals("")) {
                                        // A failed document reports its reason with indicator 0,
                                        // but the loop goes on with the rest.
                                        PozadinskaPoruka(intent, rd.getRazlog(), 0);
                                    }
                                }
                            }
                        }
                        // Posted once the loop ends, even when some documents failed above.
                        PozadinskaPoruka(intent, "Podaci stola su uspješno ažurirani na serveru.", 1);
                    } else if (rezultat.getUspjesanZapis() == -1) {
                        //GRESKA
                        if (rezultat.getGreske() != null && rezultat.getGreske().size() > 0) {
                            // Error texts are joined one per line and trimmed, so two errors
                            // arrive as one message with a line break between them.
                            String errorDisplay = "";
                            for (String porukaG : rezultat.getGreske()) {
                                errorDisplay += porukaG + "\n";
                            }
                            if (!errorDisplay.equals("")) {
                                PozadinskaPoruka(intent, errorDisplay.trim(), 0);
                            }
                        }
                    }
                } catch (Exception exrez) {
                    PozadinskaPoruka(intent, "ERROR SYNC: " + exrez.getMessage(), 0);
                }

            }
        } catch (Exception ex) {
            // Covers database and request failures; finally still closes the helper.
            PozadinskaPoruka(intent, "ERROR: " + ex.toString(), 0);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Sends the text as obj with what 1 and the indicator in arg1. A RemoteException, as when the
     * receiver is gone, is only printed.
     */
    private void PozadinskaPoruka(Intent intent, String poruka, int indikator) {
        Message msg = new Message();
        msg.obj = poruka;
        msg.what = 1;
        msg.arg1 = indikator;
        try {
            handler.send(msg);
        }
        catch(RemoteException exception)
        {
            exception.printStackTrace();
        }
    }
}

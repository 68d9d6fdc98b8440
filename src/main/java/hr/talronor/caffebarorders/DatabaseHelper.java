/*
 * Keeps the local SQLite store of a café ordering app: it defines the table and column names,
 * creates the schema with sample data, and offers general read and write helpers for other code.
 * SQLiteOpenHelper opens the database lazily on the first getWritableDatabase or
 * getReadableDatabase call and runs onCreate or onUpgrade as needed, which fills it with one user,
 * one company, parameters, menu groups, articles, locations and tables. Write helpers run their
 * SQL and then close the shared connection, so the next call reopens it. Methods that return a
 * Cursor leave the connection open, and the caller must close the cursor once it has read the
 * rows.
 */
package hr.talronor.caffebarorders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One instance wraps one cached connection. Every helper below gets that connection again rather
 * than keeping its own, so closing it in one method affects any later call on the same instance.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name passed to the SQLiteOpenHelper constructor. Changing it makes the app open a new
     * empty file instead of the existing one.
     */
    static final String dbName = "bazaCaffeBar";

    public static final String REGKEYNET = "NPlusCaffeBar";

    /**
     * The CREATE statements in onCreate spell this table and several others by literal name, so
     * renaming one of these constants must be matched in the matching CREATE string.
     */
    public static final String tabKorisnici = "korisnici";

    public static final String colID = "id";
    public static final String colName = "imeprezime";
    /**
     * The constant name and the column name differ: the user's code is stored in the column
     * korisnik.
     */
    public static final String colSifra = "korisnik";
    public static final String colLozinka = "lozinka";
    public static final String colSkladiste = "skladiste";
    public static final String colPartner = "partner";
    public static final String colOIB = "OIB";
    public static final String colNivo = "nivo" ;


    public static final String tabArtikli = "artikli";
    /**
     * The id is declared INTEGER PRIMARY KEY, so it is the rowid. The seed data gives it explicit
     * values that equal the article code.
     */
    public static final String artID = "id";
    /**
     * Declared TEXT NOT NULL, so an insert without this column fails. Numbers put here are stored
     * as text because of the column's affinity, and the article search exposes this column as _id.
     */
    public static final String artArtikl = "artikl";
    public static final String artNazivArtikl = "naziv";
    public static final String artCijena = "cijena";
    public static final String artGrupa = "grupa";
    public static final String artBarkod = "barkod";
    public static final String artJmj = "jmj";

    public static final String tabGrupeArtikala = "grupa_artikala";
    public static final String gaID = "id";
    public static final String gaSifra = "sifra";
    public static final String gaNaziv = "naziv";
    public static final String gaDodatno = "dodatno";
    public static final String gaRedosljed = "redosljed";
    /**
     * The column is spelled nad_brupa, and the grupa_artikala CREATE statement uses the same
     * spelling, so the two must change together.
     */
    public static final String gaNadGrupa = "nad_brupa";
    public static final String gaDatUno = "dat_uno";

    public static final String tabSkladista = "skladista";
    /**
     * The key column is skladiste_id, which is separate from the skladiste code column below.
     */
    public static final String sklID = "skladiste_id";
    public static final String sklPoduzece = "poduzece";
    public static final String sklOrgJedinica = "org_jedinica";
    public static final String sklSkladiste = "skladiste";
    public static final String sklNaziv = "naziv";
    public static final String sklOznaka = "oznaka";
    public static final String sklAdresa = "adresa";
    public static final String sklMjesto = "mjesto";
    public static final String sklVrsta = "vrsta";

    public static final String tabLokacije = "lokacije";
    public static final String lokID = "id";
    public static final String lokNaziv = "naziv";
    public static final String lokRedosljed = "redosljed";
    public static final String lokAktivan = "aktivan";

    public static final String tabParametri = "parametri";
    public static final String parID = "id";
    public static final String parPoduzece = "poduzece";
    public static final String parOJ = "oj";
    public static final String parBazaGlavna = "glavna"; //database za podatke
    public static final String parBazaPomocna = "pomocna"; //database za prihvat poruka
    public static final String parTip = "tipunosa";
    public static final String parWebServer = "webserver";
    public static final String parWebMetoda = "webmetoda";
    public static final String parWebNamespace = "webnamespace";
    public static final String parDogadjajiIzdatnice = "dog_izdatnice";
    public static final String parSkladistaIzdatnice = "skl_izdatnice";
    public static final String parDogadjajiPrimke = "dog_primke";
    public static final String parSkladistaPrimke = "skl_primke";
    public static final String parDogadjajiNarD = "dog_nar_dobav";
    public static final String parSkladistaNarD = "skl_nar_dobav";
    /**
     * Filled with a random UUID when the database is created, so each install, and each recreation
     * after an upgrade, gets a different value.
     */
    public static final String parAparatId = "aparat_id";
    /**
     * The seed row leaves this INTEGER column NULL.
     */
    public static final String parRegistriranAparat = "reg_aparat";
    public static final String parParametriServer = "param_server";

    public static final String tabPoduzece = "poduzece";
    public static final String podID = "pod_id";
    public static final String podNaziv = "naziv";
    public static final String podOIB = "oib";
    public static final String podAdresa = "adresa";
    public static final String podMjesto = "mjesto";
    public static final String podVrsta = "vrsta";

    public static final String tabStolovi = "stolovi";
    public static final String stolId = "id";
    public static final String stolPoduzece = "poduzece";
    public static final String stolOrgJed = "org_jedinica";
    public static final String stolStol = "stol";
    public static final String stolLokacijaId = "lokacija_id";
    public static final String stolOtvoren = "otvoren";
    public static final String stolDatumVrijeme = "dat_vrij";
    public static final String stolSkladiste = "skladiste";
    public static final String stolPartner = "partner";
    public static final String stolNarucitelj = "narucitelj";
    public static final String stolOpis = "opis";
    public static final String stolDatUno = "dat_uno";
    /**
     * The constant name and the column name differ: this value is stored in the column preneseno.
     */
    public static final String stolStatus = "preneseno";
    public static final String stolPartnerNaziv = "partner_naziv";
    public static final String stolKorSif = "kor_sif";
    /**
     * The constant name and the column name differ: this value is stored in the column
     * za_brisanje.
     */
    public static final String stolImaNeprebaceneStavke = "za_brisanje";
    public static final String stolIzlazKljuc = "izlaz_kljuc";
    public static final String stolIzlazDokument = "izlaz_dokument";
    public static final String stolPrebacnoKljuc = "prebaceno_na_kljuc";
    public static final String stolIzlazAutoStavke = "izlaz_auto_stavke";
    public static final String stolAktivan = "aktivan";
    public static final String stolNaziv = "naziv";
    public static final String stolKupacImePrezime ="kupac_ime_prezime";
    public static final String stolKupacUlica = "kupac_ulica";
    public static final String stolKupacKat = "kupac_kat";
    public static final String stolKupacMjesto = "kupac_mjesto";
    public static final String stolKupacTelefon = "kupac_telefon";
    public static final String stolKupacOstalo = "kupac_ostalo";

    public static final String tabStoloviStavke = "stolovi_stavke";
    public static final String stolstId = "id";
    public static final String stolstStolId = "stol_id";
    public static final String stolstRbr = "rbr";
    public static final String stolstSifra = "sifra";
    public static final String stolstSkladiste = "skladiste";
    public static final String stolstSb = "sb";
    public static final String stolstKolicina = "kolicina";
    public static final String stolstSpremnikKljuc = "spremnikKljuc";
    public static final String stolstKljucUlaz = "kljuc_ulaz";
    public static final String stolstCijena_m = "cijena_m";
    public static final String stolstDatUno = "dat_uno";
    public static final String stolstKorSif = "kor_sif";
    /**
     * Indexed by stolovi_stavke_Index5, so looking up an item by this value avoids a full table
     * scan.
     */
    public static final String stolstGUID = "st_guid";
    public static final String stolstIzlazKljuc = "izlaz_kljuc";
    public static final String stolstIzlazStavka = "izlaz_stavka";
    public static final String stolStPrebacnoKljuc = "prebaceno_na_kljuc"; //vrijednost koja pise da je u proces izlaza, izlaz_kljuc ima konkretnu vrijed.
    public static final String stolStIzlazPotrebnaKolicina = "potrebna_kolicina";
    public static final String stolStPrebacnoStavka = "prebaceno_na_stavka";//vrijednost koja pise da je u proces izlaza, izlaz_ stavka ima konkretnu vrijed.
    public static final String stolstNapomena = "napomena";
    public static final String stolstNarudzba = "narudzba";
    public static final String stolstIspisano = "ispisano";
    public static final String stolstKljuc = "kljuc";


    /**
     * The pair (poduzece, org_jedinica) is the primary key, so inserting the same pair twice is
     * rejected.
     */
    public static final String tabOrgJedinice = "orgjedinice";
    public static final String ojPoduzece = "poduzece";
    public static final String ojOrgJedinica = "org_jedinica";
    public static final String ojNaziv = "naziv";

    public static final String tabOstaliSifarnici = "ostali_sifarnici";
    public static final String ostsifId = "id";
    public static final String ostsifInd = "ind";
    public static final String ostsifSifra = "sifra";
    public static final String ostsifNaziv = "naziv";
    public static final String ostsifDodatno = "dodatno";

    /**
     * The ind column of this table is NOT NULL, so every insert must supply it.
     */
    public static final String tabSRazno = "SRazno";
    public static final String sraznoId = "id";
    public static final String sraznoInd = "ind";
    public static final String sraznoSifra = "sifra";
    public static final String sraznoNaziv = "naziv";
    public static final String sraznoOsobnoVozilo = "osobno_vozilo";
    public static final String sraznoText1 = "text1";
    public static final String sraznoText2 = "text2";
    public static final String sraznoText3 = "text3";
    public static final String sraznoText4 = "text4";
    public static final String sraznoText5 = "text5";
    public static final String sraznoVrsta = "vrsta";
    public static final String sraznoKorSif = "kor_sif";
    public static final String sraznoDatUno = "dat_uno";



    /**
     * Version 33 is compared with the version stored in the file when the database is first
     * opened. A new file runs onCreate, and a lower stored version runs onUpgrade, which wipes all
     * data. Raising this number therefore resets every install.
     */
    public DatabaseHelper(Context context)
    {
        super(context, dbName, null, 33);
    }

    /**
     * SQLiteOpenHelper wraps this method in a transaction, so if any statement throws, the whole
     * schema and seed are rolled back. The seed methods receive db as an argument because calling
     * getWritableDatabase from inside onCreate would throw a recursive-open error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table and column names are written literally here instead of through the constants.
        db.execSQL("CREATE TABLE grupa_artikala (id INTEGER PRIMARY KEY AUTOINCREMENT, " +  "sifra INTEGER, naziv TEXT, dodatno TEXT, redosljed INTEGER, nad_brupa INTEGER)");
        // Without AUTOINCREMENT, a row inserted without an id gets the current maximum plus one,
        // so ids of deleted rows at the top can be handed out again.
        db.execSQL("CREATE TABLE artikli ("+artID+" INTEGER PRIMARY KEY, " + "artikl TEXT NOT NULL,"+artNazivArtikl+" TEXT, "+artCijena+" FLOAT, "+artGrupa+" INTEGER, "+artBarkod+" TEXT, "+artJmj+" TEXT)");
        // With AUTOINCREMENT, SQLite never reuses an id, even after rows are deleted.
        db.execSQL("CREATE TABLE korisnici (id INTEGER PRIMARY KEY AUTOINCREMENT, " + "korisnik TEXT, imeprezime TEXT, lozinka TEXT, OIB TEXT, partner INTEGER, skladiste INTEGER, nivo INTEGER) ");
        db.execSQL("CREATE TABLE skladista ("+sklID+" INTEGER PRIMARY KEY, "+ sklPoduzece+ " INTEGER, "+sklOrgJedinica+ " INTEGER, " + sklSkladiste+ " INTEGER , "+sklNaziv+ " TEXT, "+sklOznaka+ " TEXT, "+sklAdresa+ " TEXT, "+sklMjesto+ " TEXT, "+sklVrsta+ " INTEGER)");
        db.execSQL("CREATE TABLE lokacije ("+lokID+" INTEGER PRIMARY KEY, "+ lokNaziv+ " TEXT, "+lokRedosljed+ " INTEGER, " + lokAktivan+ " INTEGER)");
        // The seed inserts a single row with id 1 here.
        db.execSQL("CREATE TABLE parametri ("+parID+" INTEGER PRIMARY KEY, " + parPoduzece +" INTEGER, "+parOJ+" INTEGER, "+parBazaGlavna+" TEXT, "+parBazaPomocna+" TEXT, " + parTip +" INTEGER, "+parWebServer+" TEXT, "+parWebMetoda+" TEXT, "+parWebNamespace+" TEXT, "
                + parDogadjajiIzdatnice+" TEXT, "+parSkladistaIzdatnice+" TEXT, "+parDogadjajiPrimke+" TEXT, "+ parSkladistaPrimke+" TEXT, " + parDogadjajiNarD+ " TEXT, "+parSkladistaNarD+ " TEXT, "+ parAparatId+ " TEXT, "+parRegistriranAparat+" INTEGER, " + parParametriServer+ " TEXT)");
        db.execSQL("CREATE TABLE poduzece ("+podID+" INTEGER PRIMARY KEY, " + podNaziv+" TEXT, " + podOIB+" TEXT, " + podAdresa+" TEXT, " + podMjesto+" TEXT, " + podVrsta+" TEXT)");
        // Columns declared DATE get NUMERIC affinity in SQLite, so whatever text or number is
        // written is kept by that affinity rule, not as a date type.
        db.execSQL("CREATE TABLE stolovi ("+stolId+" INTEGER PRIMARY KEY, " + stolPoduzece+" INTEGER, "+ stolOrgJed+ " INTEGER, "+ stolStol+ " INTEGER, "+ stolLokacijaId+ " INTEGER, " + stolOtvoren+ " TEXT, "+ stolDatumVrijeme+ " DATE , "+stolSkladiste+" INTEGER, "+stolPartner+" INTEGER, "+stolNarucitelj+" INTEGER, "+stolOpis+ " TEXT, "+stolDatUno+" DATE, "+
                            stolStatus+ " INTEGER, "+ stolPartnerNaziv+ " TEXT, "+ stolKorSif+ " TEXT, "+ stolImaNeprebaceneStavke+ " INTEGER, " + stolIzlazKljuc+ " INTEGER, "+ stolIzlazDokument +" TEXT, "+ stolPrebacnoKljuc+ " INTEGER, "+ stolIzlazAutoStavke+" INTEGER, " +
                            stolAktivan+" INTEGER, "+ stolNaziv+" TEXT, "+ stolKupacImePrezime+" TEXT, "+ stolKupacUlica+" TEXT, "+ stolKupacKat+" TEXT, "+ stolKupacMjesto+" TEXT, "+ stolKupacTelefon+" TEXT, "+ stolKupacOstalo+" TEXT)");
        // This composite index serves lookups by company, then organisational unit, then table
        // number, or by any leftmost prefix of these.
        db.execSQL("CREATE INDEX stolovi_Index1 ON stolovi ("+stolPoduzece+","+stolOrgJed+","+stolStol+");");
        db.execSQL("CREATE INDEX stolovi_Index2 ON stolovi ("+stolOtvoren+","+stolPartner+");");
        db.execSQL("CREATE INDEX stolovi_Index3 ON stolovi ("+stolIzlazKljuc+");");
        db.execSQL("CREATE INDEX stolovi_Index4 ON stolovi ("+stolLokacijaId+");");
        // Items get AUTOINCREMENT ids, so an id once used is never given to another item.
        db.execSQL("CREATE TABLE stolovi_stavke ("+stolstId+" INTEGER PRIMARY KEY AUTOINCREMENT, " + stolstStolId+" INTEGER, "+ stolstRbr+ " INTEGER, "+ stolstSifra+ " TEXT, "+ stolstSkladiste+ " INTEGER, " + stolstSb+ " TEXT, "+ stolstKolicina+ " FLOAT, "
                +stolstSpremnikKljuc+" TEXT, "+stolstKljucUlaz+" TEXT, "+stolstCijena_m+" FLOAT, "+stolstDatUno+" DATE, "+ stolstKorSif+ " TEXT, "+ stolstIzlazKljuc+ " INTEGER, "+ stolstIzlazStavka +" INTEGER, "+ stolStPrebacnoKljuc+
                " INTEGER, "+ stolStIzlazPotrebnaKolicina+" FLOAT, "+ stolStPrebacnoStavka +" INTEGER, "+ stolstNapomena +" TEXT, "+ stolstNarudzba +" INTEGER, "+ stolstKljuc +" INTEGER, " + stolstGUID+" TEXT, "+ stolstIspisano+" INTEGER)");
        // Serves fetching the items of one table in rbr order.
        db.execSQL("CREATE INDEX stolovi_stavke_Index0 ON stolovi_stavke ("+stolstStolId+","+stolstRbr+");");
        db.execSQL("CREATE INDEX stolovi_stavke_Index1 ON stolovi_stavke ("+stolstSifra+","+stolstSkladiste+","+stolstSb+");");
        db.execSQL("CREATE INDEX stolovi_stavke_Index5 ON stolovi_stavke ("+stolstGUID+");");
        db.execSQL("CREATE INDEX stolovi_stavke_Index3 ON stolovi_stavke ("+stolstIzlazKljuc+","+stolstIzlazStavka+");");
        // The composite primary key is declared at table level because it spans two columns.
        db.execSQL("CREATE TABLE orgjedinice (" + ojPoduzece+" INTEGER, "+ojOrgJedinica+" INTEGER, " + ojNaziv+" TEXT, PRIMARY KEY ("+ojPoduzece+", "+ojOrgJedinica+"));");
        db.execSQL("CREATE TABLE ostali_sifarnici ("+ostsifId+" INTEGER PRIMARY KEY AUTOINCREMENT, "+ostsifInd+" INTEGER, " + ostsifSifra +" TEXT, "+ ostsifNaziv+" TEXT,"+ostsifDodatno+" TEXT)");
        db.execSQL("CREATE INDEX ostali_sifarnici_Index1 ON ostali_sifarnici ("+ostsifInd+","+ostsifSifra+");");
        // ind is NOT NULL and every other column may be NULL.
        db.execSQL("CREATE TABLE SRazno ("+sraznoId+" INTEGER PRIMARY KEY, " + sraznoInd +" TEXT NOT NULL, "+ sraznoSifra+" TEXT, "+ sraznoNaziv+" TEXT, "+ sraznoOsobnoVozilo +" INTEGER, "+ sraznoText1+" TEXT, "+ sraznoText2+" TEXT, " + sraznoText3+" TEXT, "+ sraznoText4+" TEXT, "+
                sraznoText5+" TEXT, "+ sraznoVrsta+" TEXT, "+ sraznoKorSif+" TEXT, "+ sraznoDatUno+" TEXT)");

        // The seeding runs only after all tables and indexes exist. No foreign keys are declared,
        // so the order between groups, articles, locations and tables is not checked by SQLite.
        UbaciKorisnike(db);
        UbaciPoduzece(db);
        UbaciParametre(db);
        UbaciArtikle(db);
        UbaciLokacijeIStolove(db);
    }

    /**
     * The default onDowngrade of SQLiteOpenHelper, which is not overridden here, throws when the
     * stored version is higher than 33.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The tables of the older file are dropped, then created and seeded as on a fresh install.
        for (String tab : new String[]{"grupa_artikala", "artikli", "korisnici", "skladista", "lokacije", "parametri", "poduzece",
                "stolovi", "stolovi_stavke", "orgjedinice", "ostali_sifarnici", "SRazno"})
            db.execSQL("DROP TABLE IF EXISTS " + tab);
        // Running onCreate again also writes a new random aparat_id into parametri.
        onCreate(db);
    }

    /**
     * Loads every korisnici row into a cursor only to read its row count, then closes the cursor
     * but leaves the connection open.
     */
    int getEmployeeCount()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("Select * from "+ tabKorisnici, null);
        int x = cur.getCount();
        cur.close();
        return x;
    }


    /**
     * id is aliased as _id because Android's CursorAdapter needs a column with that name. The
     * cursor belongs to the caller, who must close it.
     */
    Cursor getAllEmployees()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery("SELECT " + colID +" as _id, " + colName +", "
                + colLozinka+", " + colOIB + "  FROM " + tabKorisnici,null);
        return cur;
    }


    /**
     * Writes the single company row with pod_id 1. vrsta is a TEXT column, so the number 1 is
     * stored as the text "1".
     */
    void UbaciPoduzece(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        cv.put(podID,1);
        cv.put(podNaziv,"Poduzeće d.o.o.");
        cv.put(podOIB,"00000000000");
        cv.put(podAdresa,"Primjerna ulica 1");
        cv.put(podMjesto,"10000 Primjergrad");
        cv.put(podVrsta,1);
        // The second argument of insert is only used when the ContentValues is empty, which never
        // happens here.
        db.insert(tabPoduzece, podID, cv);
    }

    /**
     * Writes the parametri row with id 1. The dog_ and skl_ columns, reg_aparat and param_server
     * are left NULL.
     */
    void UbaciParametre(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        cv.put(parID,1);
        cv.put(parPoduzece,1);
        cv.put(parOJ,1);
        cv.put(parBazaGlavna,"netis");
        cv.put(parBazaPomocna,"initve");
        cv.put(parTip,0);
        cv.put(parWebServer,"http://192.168.1.187:8080/wmservice/wmservis.svc?WSDL");

        cv.put(parWebMetoda, "PrijenosCaffeBar");
        cv.put(parWebNamespace,"http://www.service.example/");

        // A new UUID on each call, so the device id changes whenever the database is recreated.
        cv.put(parAparatId,UUID.randomUUID().toString());
        db.insert(tabParametri, parID, cv);
    }

    /**
     * One ContentValues is reused: each put replaces the value under its key, so each insert sends
     * the same keys with new values. The seed creates three locations and twelve tables, four per
     * location: ids 1 to 4 go to location 1, 5 to 8 to location 2, and 9 to 12 to location 3. Each
     * table number equals its id, and aktivan stays NULL.
     */
    void UbaciLokacijeIStolove(SQLiteDatabase db)
    {
        //prvo lokacije

        ContentValues cv = new ContentValues();
        cv.put(lokID,1);
        cv.put(lokNaziv,"Glavna sala");
        cv.put(lokRedosljed,1);
        db.insert(tabLokacije, lokID, cv);

        cv.put(lokID,2);
        cv.put(lokNaziv,"Mala sala");
        cv.put(lokRedosljed,2);
        db.insert(tabLokacije, lokID, cv);

        cv.put(lokID,3);
        cv.put(lokNaziv,"Terasa");
        cv.put(lokRedosljed,3);
        db.insert(tabLokacije, lokID, cv);

        //stolovi


        cv = new ContentValues();
        cv.put(stolId,1);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,1);
        cv.put(stolLokacijaId,1);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,2);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,2);
        cv.put(stolLokacijaId,1);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,3);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,3);
        cv.put(stolLokacijaId,1);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,4);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,4);
        cv.put(stolLokacijaId,1);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,5);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,5);
        cv.put(stolLokacijaId,2);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,6);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,6);
        cv.put(stolLokacijaId,2);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,7);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,7);
        cv.put(stolLokacijaId,2);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,8);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,8);
        cv.put(stolLokacijaId,2);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,9);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,9);
        cv.put(stolLokacijaId,3);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,10);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,10);
        cv.put(stolLokacijaId,3);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,11);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,11);
        cv.put(stolLokacijaId,3);
        db.insert(tabStolovi, stolId, cv);

        cv.put(stolId,12);
        cv.put(stolPoduzece,10);
        cv.put(stolOrgJed,1);
        cv.put(stolStol,12);
        cv.put(stolLokacijaId,3);
        db.insert(tabStolovi, stolId, cv);
    }

    /**
     * Inserts fifteen groups and then eleven articles. The articles use only groups 1, 2 and 4:
     * ids 1 to 5 are in group 1, 6 and 7 in group 2, and 8 to 11 in group 4.
     */
    void UbaciArtikle(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        cv.put(gaID, 1);
        cv.put(gaSifra, 1);
        cv.put(gaNaziv, "Topli napitci");
        // Every group carries 0 in nad_brupa, so the groups form one level without categories.
        // redosljed equals the id, so sorting by it follows insertion order.
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 1);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 2);
        cv.put(gaSifra, 2);
        cv.put(gaNaziv, "Bezalkoholna piće");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 2);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 3);
        cv.put(gaSifra, 3);
        cv.put(gaNaziv, "Alkoholna piće");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 3);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 4);
        cv.put(gaSifra, 4);
        cv.put(gaNaziv, "Pivo");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 4);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 5);
        cv.put(gaSifra, 5);
        cv.put(gaNaziv, "Vino");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 5);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 6);
        cv.put(gaSifra, 6);
        cv.put(gaNaziv, "Aperativi");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 6);
        db.insert(tabGrupeArtikala, gaID, cv);

        //-------- nivo grupa

        cv.put(gaID, 7);
        cv.put(gaSifra, 7);
        cv.put(gaNaziv, "Pice");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 7);
        db.insert(tabGrupeArtikala, gaID, cv);


        cv.put(gaID, 8);
        cv.put(gaSifra, 8);
        cv.put(gaNaziv, "Rižota");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 8);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 9);
        cv.put(gaSifra, 9);
        cv.put(gaNaziv, "Juhe");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 9);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 10);
        cv.put(gaSifra, 10);
        cv.put(gaNaziv, "Hladna predjela");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 10);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 11);
        cv.put(gaSifra, 11);
        cv.put(gaNaziv, "Topla predjela");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 11);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 12);
        cv.put(gaSifra, 12);
        cv.put(gaNaziv, "Hladna predjela");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 12);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 13);
        cv.put(gaSifra, 13);
        cv.put(gaNaziv, "Roštilj");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 13);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 14);
        cv.put(gaSifra, 14);
        cv.put(gaNaziv, "Deserti");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 14);
        db.insert(tabGrupeArtikala, gaID, cv);

        cv.put(gaID, 15);
        cv.put(gaSifra, 15);
        cv.put(gaNaziv, "Prilozi");
        cv.put(gaNadGrupa, 0);
        cv.put(gaRedosljed, 15);
        db.insert(tabGrupeArtikala, gaID, cv);

        // A new ContentValues drops the group keys sifra, naziv and others. artikli has no sifra
        // column, so carrying that key over would make each article insert fail.
        cv = new ContentValues();

        // cijena has REAL affinity, so an integer price such as 10 is stored as 10.0, and 8.50
        // stays 8.5.
        cv.put(artID, 1);
        cv.put(artArtikl, 1);
        cv.put(artNazivArtikl, "Kava");
        cv.put(artCijena, 8.50);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 2);
        cv.put(artArtikl, 2);
        cv.put(artNazivArtikl, "Kava s mijekom");
        cv.put(artCijena, 10);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 3);
        cv.put(artArtikl, 3);
        cv.put(artNazivArtikl, "Kava sa šlagom");
        cv.put(artCijena, 11);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 4);
        cv.put(artArtikl, 4);
        cv.put(artNazivArtikl, "Nescaffe Frank");
        cv.put(artCijena, 11);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 5);
        cv.put(artArtikl, 5);
        cv.put(artNazivArtikl, "Cappuchino");
        cv.put(artCijena, 9.50);
        cv.put(artGrupa, 1);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 6);
        cv.put(artArtikl, 6);
        cv.put(artNazivArtikl, "FANTA 0.25L");
        cv.put(artCijena, 13);
        cv.put(artGrupa, 2);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 7);
        cv.put(artArtikl, 7);
        cv.put(artNazivArtikl, "COCA COLA 0.25L");
        cv.put(artCijena, 13);
        cv.put(artGrupa, 2);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 8);
        cv.put(artArtikl, 8);
        cv.put(artNazivArtikl, "PIVO KARLOVAČKO 0.5L");
        cv.put(artCijena, 14);
        cv.put(artGrupa, 4);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 9);
        cv.put(artArtikl, 9);
        cv.put(artNazivArtikl, "PIVO KARLOVAČKO 0.33L");
        cv.put(artCijena, 12);
        cv.put(artGrupa, 4);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 10);
        cv.put(artArtikl, 10);
        cv.put(artNazivArtikl, "PIVO OŽUJSKO 0.33L");
        cv.put(artCijena, 12);
        cv.put(artGrupa, 4);
        db.insert(tabArtikli, artID, cv);

        cv.put(artID, 11);
        cv.put(artArtikl, 11);
        cv.put(artNazivArtikl, "PIVO OŽUJSKO 0.5L");
        cv.put(artCijena, 14);
        cv.put(artGrupa, 4);

        db.insert(tabArtikli, artID, cv);
    }


    /**
     * Creates the single user, ADMINISTRATOR with id 1. The stored password is the return value of
     * funkcije.hashLozinke, so any login check must pass the typed password through the same
     * function before comparing. skladiste, partner and nivo stay NULL.
     */
    void UbaciKorisnike(SQLiteDatabase db)
    {
        ContentValues cv = new ContentValues();
        cv.put(colID,1);
        cv.put(colSifra,"1");
        cv.put(colName,"ADMINISTRATOR");
        cv.put(colLozinka,funkcije.hashLozinke("111"));
        cv.put(colOIB,"12345678912");

        db.insert(tabKorisnici, "id", cv);
    }

    /**
     * A thin wrapper over SQLiteDatabase.query. whereDio may hold ? placeholders that are filled
     * in order from whereVrijed, and a null argument drops that clause, so null kolone means all
     * columns. The returned cursor keeps the connection open and must be closed by the caller.
     */
    public Cursor VratiPodatke(String tablica, String[] kolone, String whereDio, String[] whereVrijed, String groupBy, String havingBy, String orderBy)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(tablica, kolone, whereDio, whereVrijed, groupBy, havingBy, orderBy);
        return c;

    }

    /**
     * The string is run as written, with no bound arguments, so any value in it must already be
     * part of the SQL text. The cursor is owned by the caller.
     */
    public Cursor VratiPodatkeRaw(String upit)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cur = db.rawQuery(upit, null);
        return cur;
    }

    /**
     * There is no try block, so a failing statement throws to the caller and true is returned only
     * when execSQL succeeded. execSQL does not return rows, so a SELECT passed here gives nothing
     * back.
     */
    public boolean IzvrsiUpitNoRet(String upit)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(upit);
        db.close();
        return true;
    }

    /**
     * All or nothing. The first statement that throws stops the loop and skips
     * setTransactionSuccessful, so every earlier statement is undone. With three statements where
     * the second fails, the first is rolled back, the third never runs and false is returned. An
     * empty list commits nothing and returns true.
     */
    public boolean IzvrsiTransaction(ArrayList<String> upiti)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        boolean stat = false;
        try {
            for (String upt : upiti)
            {
                db.execSQL(upt);
            }
            db.setTransactionSuccessful();
            stat = true;
        } catch (RuntimeException e)
        {

        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, and otherwise
            // rolls back.
            db.endTransaction();

        }
        db.close();
        return stat;
    }

    /**
     * polja and vrijednosti are parallel arrays. If vrijednosti is shorter, the index exception is
     * a RuntimeException, so the method returns false. Extra values beyond polja.length are
     * ignored. The finally block closes the connection on every path, including the early return
     * false.
     */
    public boolean ZapisiPodatke(String tablica, String[] polja, String[] vrijednosti)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < polja.length; i++) {
                cv.put(polja[i], vrijednosti[i]);
            }
            // Every value is put as a String, and the column's declared affinity decides the
            // stored type. SQLiteDatabase.insert reports a failed insert by returning -1 instead
            // of throwing, and that returns false too.
            if (db.insert(tablica, null, cv) == -1)
                return false;
        } catch (RuntimeException e)
        {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * The literal text "null" becomes SQL NULL, so the word itself can never be written as text
     * through this method. A Java null element throws NullPointerException at compareTo. A null
     * whereDio updates every row, and the number of changed rows is discarded.
     */
    public void UpdatePodatke(String tablica, String[] polja, String[] vrijednosti, String whereDio, String[] whereVrijed)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        for (int i=0; i<polja.length; i++)
        {
            if (vrijednosti[i].compareTo("null")==0) {
                cv.putNull(polja[i]);
            } else
            {
                cv.put(polja[i], vrijednosti[i]);
            }
        }
        db.update(tablica,cv,whereDio,whereVrijed);
        db.close();
    }

    /**
     * A null whereDio deletes every row of the table. The count of deleted rows is not returned.
     */
    public void DeletePodatke(String tablica, String whereDio, String[] whereVrijed)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tablica, whereDio, whereVrijed);
        db.close();
    }

    /**
     * Returns the first column of the first row as an int. When there is no row,
     * simpleQueryForLong throws and the method returns 0, so 0 also means "not found".
     * compileStatement sits outside the try, so invalid SQL throws to the caller. The cast keeps
     * only the low 32 bits: 4294967297 becomes 1.
     */
    public int VratiKljucInt(String upit)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(upit);
        try {
            // The connection is closed before returning, and the finally block then closes the
            // statement on both paths.
            int tmp = (int) stmt.simpleQueryForLong();
            db.close();
            return tmp;
        } catch (Exception e)
        {
            db.close();
            return 0;
        } finally {
            stmt.close();
        }
    }

    /**
     * Like VratiKljucInt, but it reads the value as text and returns an empty string when no row
     * matches. Invalid SQL still throws from compileStatement to the caller.
     */
    public String VratiKljucString(String upit)
    {
        SQLiteDatabase db =  this.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(upit);
        try {
            String tmp = stmt.simpleQueryForString();
            db.close();
            return tmp;
        } catch (Exception e)
        {
            db.close();
            return "";
        } finally {
            stmt.close();
        }
    }

    /**
     * With null or empty input, every article is returned. Otherwise a DISTINCT query matches
     * names containing the text. The input is bound as an argument, so quotes in it do not change
     * the SQL, but % and _ typed by the user still act as LIKE wildcards. SQLite's default LIKE
     * ignores case only for ASCII letters, so a search for šlag does not match ŠLAG.
     */
    public Cursor dohvatiArtiklePoNazivu(String inputText) throws SQLException {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor mCursor;

        if (inputText == null || inputText.length () == 0)
        {
            mCursor = db.query(tabArtikli, new String[] {artArtikl+" as _id",
                    artArtikl, artNazivArtikl, artCijena}, null, null, null, null, null);
        }
        else
            {

                mCursor = db.query(true, tabArtikli, new String[] {artArtikl+" as _id",
                            artArtikl, artNazivArtikl, artCijena}, artNazivArtikl + " like ?",
                        new String[] {"%" + inputText + "%"},
                        null, null, null, null);

        }
        // SQLiteDatabase.query does not return null, so this check only guards the moveToFirst
        // call.
        if (mCursor != null)
        {
            // The caller receives it already on row 0, or past the end when nothing matched. The
            // connection stays open, so the cursor can fill later windows as it scrolls.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void PokreniUpdateBaze()
    {
    }

    /**
     * Any exception, whether from opening the database or from the statement, is swallowed, so the
     * caller gets no signal that the statement failed. If execSQL throws, the close call is
     * skipped.
     */
    public void UpdateNovaBaza(String upit)
    {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(upit);
            db.close();
        } catch (Exception e)
        {

        }
    }

    /**
     * Collects column index 1, the second selected column, from every row. The query must select
     * at least two columns: for example, SELECT id, naziv FROM lokacije yields the location names.
     * A result with no rows gives an empty list.
     */
    public List<String> dohvatiListu(String upit)
    {
        List<String> labels = new ArrayList<String>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(upit, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                labels.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        // closing connection
        cursor.close();
        // The cursor is closed before the connection, so no open cursor is left reading from a
        // closed connection.
        db.close();

        // returning labels
        return labels;
    }

}

/*
 * Carries one table document: header fields, customer address fields, its current items and the
 * items removed since they were loaded. removeStavka moves items from stavke into obrisaneStavke.
 * imaPromjena and zadnjeDodanaStavka are plain values that callers set, and the class never
 * updates them itself. The static trenutnaNarudzba is one value shared by every instance in the
 * process.
 */
package hr.talronor.caffebarorders.klase;

import java.util.ArrayList;

// stol (zaglavlje) sa stavkama
public class Stol {
    // narudzba u koju se dodaju nove stavke radnog stola
    public static int trenutnaNarudzba = 1;

    private int id;
    /**
     * Neither constructor sets kljuc and there is no setter, so it stays 0 unless something fills
     * it by reflection. The customer fields below are also outside the constructor, but they have
     * setters.
     */
    private int kljuc;
    private int poduzece;
    private int org_jedinica;
    private int stol;
    private String otvoren;
    private String dat_vrij;
    private int skladiste;
    private int partner;
    private String kor_sif;
    private String dat_uno;
    private String partner_naziv;
    private int narucitelj;
    private String imePrezime;
    private String opis;
    private int status;
    private int izlaz_kljuc;
    private int lokacijaId;
    private String naziv;
    private String korisnik;
    private boolean aktivan;
    private int imaNeprebaceneStavke;
    private String kupacImePrezime;
    private String kupacUlica;
    private String kupacMjesto;
    private String kupacKat;
    private String kupacTelefon;
    private String kupacOstalo;
    /**
     * stavke has no initializer and neither constructor sets it. Until setStavke supplies a list,
     * addStavka and removeStavka throw NullPointerException.
     */
    private ArrayList<StolStavka> stavke;
    /**
     * Starts as an empty list so that removeStavka can always append. Passing null to
     * setObrisaneStavke would make the next removeStavka throw.
     */
    private ArrayList<StolStavka> obrisaneStavke = new ArrayList<>();
    private boolean imaPromjena;
    private String zadnjeDodanaStavka;

    /**
     * Leaves every field at its default: ints 0, strings and stavke null, aktivan and imaPromjena
     * false, and obrisaneStavke an empty list.
     */
    public Stol() {
    }

    /**
     * Copies its twenty-one header arguments in parameter order. kljuc, the customer fields,
     * stavke, imaPromjena and zadnjeDodanaStavka keep their defaults, so a table built this way
     * still needs setStavke before items can be added.
     */
    public Stol(int id, int poduzece, int org_jedinica, int stol, String otvoren, String dat_vrij, int skladiste, int partner,
                String kor_sif, String dat_uno, String partner_naziv, int narucitelj, String imePrezime, String opis, int status,
                int izlaz_kljuc, int lokacijaId, String naziv, String korisnik, boolean aktivan, int imaNeprebaceneStavke) {
        this.id = id;
        this.poduzece = poduzece;
        this.org_jedinica = org_jedinica;
        this.stol = stol;
        this.otvoren = otvoren;
        this.dat_vrij = dat_vrij;
        this.skladiste = skladiste;
        this.partner = partner;
        this.kor_sif = kor_sif;
        this.dat_uno = dat_uno;
        this.partner_naziv = partner_naziv;
        this.narucitelj = narucitelj;
        this.imePrezime = imePrezime;
        this.opis = opis;
        this.status = status;
        this.izlaz_kljuc = izlaz_kljuc;
        this.lokacijaId = lokacijaId;
        this.naziv = naziv;
        this.korisnik = korisnik;
        this.aktivan = aktivan;
        this.imaNeprebaceneStavke = imaNeprebaceneStavke;
    }

    public int getId() { return id; }

    public int getKljuc() { return kljuc; }

    public int getPoduzece() { return poduzece; }

    public int getOrg_jedinica() { return org_jedinica; }

    public int getStol() { return stol; }

    public String getOtvoren() { return otvoren; }

    public void setOtvoren(String otvoren) { this.otvoren = otvoren; }

    public String getDat_vrij() { return dat_vrij; }

    public int getSkladiste() { return skladiste; }

    public void setSkladiste(int skladiste) { this.skladiste = skladiste; }

    public int getPartner() { return partner; }

    public String getKor_sif() { return kor_sif; }

    public String getPartner_naziv() { return partner_naziv; }

    public String getImePrezime() { return imePrezime; }

    public String getOpis() { return opis; }

    public int getLokacijaId() { return lokacijaId; }

    public String getNaziv() { return naziv; }

    public boolean getAktivan() { return aktivan; }

    public int getImaNeprebaceneStavke() { return imaNeprebaceneStavke; }

    public String getKupacImePrezime() { return kupacImePrezime; }

    public void setKupacImePrezime(String kupacImePrezime) { this.kupacImePrezime = kupacImePrezime; }

    public String getKupacUlica() { return kupacUlica; }

    public void setKupacUlica(String kupacUlica) { this.kupacUlica = kupacUlica; }

    public String getKupacMjesto() { return kupacMjesto; }

    public void setKupacMjesto(String kupacMjesto) { this.kupacMjesto = kupacMjesto; }

    public String getKupacKat() { return kupacKat; }

    public void setKupacKat(String kupacKat) { this.kupacKat = kupacKat; }

    public String getKupacTelefon() { return kupacTelefon; }

    public void setKupacTelefon(String kupacTelefon) { this.kupacTelefon = kupacTelefon; }

    public String getKupacOstalo() { return kupacOstalo; }

    public void setKupacOstalo(String kupacOstalo) { this.kupacOstalo = kupacOstalo; }

    public ArrayList<StolStavka> getStavke() { return stavke; }

    public void setStavke(ArrayList<StolStavka> stavke) { this.stavke = stavke; }

    /**
     * Appends without a duplicate check, so adding the same StolStavka twice puts it in the list
     * twice.
     */
    public void addStavka(StolStavka stavka) { stavke.add(stavka); }

    // maknuta stavka ostaje u obrisaneStavke dok je zapis stola ne obrise iz baze
    public void removeStavka(StolStavka stavka) {
        // StolStavka defines no equals, so List.remove drops only this exact object, and only its
        // first occurrence. The next line runs whether or not anything was removed, so an item
        // that was never in stavke still lands in obrisaneStavke.
        stavke.remove(stavka);
        obrisaneStavke.add(stavka);
    }

    public ArrayList<StolStavka> getObrisaneStavke() { return obrisaneStavke; }

    /**
     * Replacing the list discards every item that removeStavka has collected so far.
     */
    public void setObrisaneStavke(ArrayList<StolStavka> obrisaneStavke) { this.obrisaneStavke = obrisaneStavke; }

    public boolean getImaPromjena() { return imaPromjena; }

    /**
     * Nothing in this class sets the flag, so addStavka and removeStavka do not mark the table as
     * changed; the caller has to do that.
     */
    public void setImaPromjena(boolean imaPromjena) { this.imaPromjena = imaPromjena; }

    public String getZadnjeDodanaStavka() { return zadnjeDodanaStavka; }

    public void setZadnjeDodanaStavka(String zadnjeDodanaStavka) { this.zadnjeDodanaStavka = zadnjeDodanaStavka; }
}

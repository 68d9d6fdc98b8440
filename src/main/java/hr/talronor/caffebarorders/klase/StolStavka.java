/*
 * Holds one item of a table: the article code and name, quantity, price, unit, order number and
 * linking keys, all filled by a twenty-two-argument constructor. Quantity, note, order number,
 * GUID, print state and title can change later through setters, while the other values stay as
 * built. No equals or hashCode is defined, so lists find and remove items by identity.
 */
package hr.talronor.caffebarorders.klase;

// stavka stola
public class StolStavka {
    private int id;
    private int stolId;
    private int rbr;
    private int skladiste;
    private String sifra;
    /**
     * sb, spremnikKljuc, kljucUlaz, barkod and potrebnaKolicina are stored by the constructor but
     * have no getter in this class.
     */
    private String sb;
    private double kolicina;
    private String korisnik;
    private String datUno;
    private double cijena_m;
    private String spremnikKljuc;
    private String kljucUlaz;
    private String nazivArtikl;
    private String barkod;
    private String jmj;
    private int izlazKljuc;
    private int izlazStavka;
    private double potrebnaKolicina;
    private String napomena;
    private int narudzba;
    private int kljuc;
    private String stavkaGuid;
    /**
     * ispisano and title are not constructor arguments. A new item therefore starts with ispisano
     * 0 and title null until their setters run.
     */
    private int ispisano;
    private String title;

    /**
     * The arguments follow the field order from id to stavkaGuid. kolicina, cijena_m and
     * potrebnaKolicina are primitive doubles, so a missing value has to be passed as 0, never
     * null.
     */
    public StolStavka(int id, int stolId, int rbr, int skladiste, String sifra, String sb, double kolicina, String korisnik,
                      String datUno, double cijena_m, String spremnikKljuc, String kljucUlaz, String nazivArtikl, String barkod,
                      String jmj, int izlazKljuc, int izlazStavka, double potrebnaKolicina, String napomena, int narudzba,
                      int kljuc, String stavkaGuid) {
        this.id = id;
        this.stolId = stolId;
        this.rbr = rbr;
        this.skladiste = skladiste;
        this.sifra = sifra;
        this.sb = sb;
        this.kolicina = kolicina;
        this.korisnik = korisnik;
        this.datUno = datUno;
        this.cijena_m = cijena_m;
        this.spremnikKljuc = spremnikKljuc;
        this.kljucUlaz = kljucUlaz;
        this.nazivArtikl = nazivArtikl;
        this.barkod = barkod;
        this.jmj = jmj;
        this.izlazKljuc = izlazKljuc;
        this.izlazStavka = izlazStavka;
        this.potrebnaKolicina = potrebnaKolicina;
        this.napomena = napomena;
        this.narudzba = narudzba;
        this.kljuc = kljuc;
        this.stavkaGuid = stavkaGuid;
    }

    public int getId() { return id; }

    public int getStolId() { return stolId; }

    public int getRbr() { return rbr; }

    public int getSkladiste() { return skladiste; }

    public String getSifra() { return sifra; }

    public double getKolicina() { return kolicina; }

    /**
     * Stores the quantity as given, with no check for zero or negative values.
     */
    public void setKolicina(double kolicina) { this.kolicina = kolicina; }

    public String getKorisnik() { return korisnik; }

    public String getDatUno() { return datUno; }

    public double getCijena_m() { return cijena_m; }

    public String getNazivArtikl() { return nazivArtikl; }

    public String getJmj() { return jmj; }

    public int getIzlazKljuc() { return izlazKljuc; }

    public int getIzlazStavka() { return izlazStavka; }

    public String getNapomena() { return napomena; }

    public void setNapomena(String napomena) { this.napomena = napomena; }

    public int getNarudzba() { return narudzba; }

    public void setNarudzba(int narudzba) { this.narudzba = narudzba; }

    public int getKljuc() { return kljuc; }

    public String getStavkaGuid() { return stavkaGuid; }

    public void setStavkaGuid(String stavkaGuid) { this.stavkaGuid = stavkaGuid; }

    public int getIspisano() { return ispisano; }

    public void setIspisano(int ispisano) { this.ispisano = ispisano; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }
}

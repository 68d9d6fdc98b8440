/*
 * Table location record. The constructor's first argument is named id but is stored in sifra, the
 * only identifier the class keeps.
 */
package hr.talronor.caffebarorders.klase;

// lokacija stolova
public class Lokacija {
    public int sifra;
    public String naziv;
    public int redosljed;
    public boolean aktivan;

    public Lokacija(int id, String naziv, int redosljed, boolean aktivan) {
        this.sifra = id;
        this.naziv = naziv;
        this.redosljed = redosljed;
        this.aktivan = aktivan;
    }
}

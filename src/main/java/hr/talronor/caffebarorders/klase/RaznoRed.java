/*
 * Immutable row of six values, set by the constructor and read back with one getter each. Unlike
 * OstaloSifraItem, ind here is a String, so any comparison against it has to use equals rather
 * than ==.
 */
package hr.talronor.caffebarorders.klase;

// red tablice SRazno (napomene i ostali razni sifarnici)
public class RaznoRed {
    private int id;
    private String ind;
    private String sifra;
    private String naziv;
    private String tekst1;
    private String tekst2;

    public RaznoRed(int id, String ind, String sifra, String naziv, String tekst1, String tekst2) {
        this.id = id;
        this.ind = ind;
        this.sifra = sifra;
        this.naziv = naziv;
        this.tekst1 = tekst1;
        this.tekst2 = tekst2;
    }

    public int getId() { return id; }

    public String getInd() { return ind; }

    public String getSifra() { return sifra; }

    public String getNaziv() { return naziv; }

    public String getTekst1() { return tekst1; }

    public String getTekst2() { return tekst2; }
}

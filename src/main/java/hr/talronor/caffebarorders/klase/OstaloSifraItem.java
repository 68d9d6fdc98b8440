/*
 * Row built by its constructor, with no setters, so it cannot change afterwards. Of its five
 * values, only ind and sifra are exposed through getters.
 */
package hr.talronor.caffebarorders.klase;

// red tablice ostali_sifarnici
public class OstaloSifraItem {
    private int id;
    private int ind;
    private String sifra;
    private String naziv;
    private String dodatno;

    public OstaloSifraItem(int id, int ind, String sifra, String naziv, String dodatno) {
        this.id = id;
        this.ind = ind;
        this.sifra = sifra;
        this.naziv = naziv;
        this.dodatno = dodatno;
    }

    public int getInd() { return ind; }

    public String getSifra() { return sifra; }
}

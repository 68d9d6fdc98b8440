/*
 * Plain holder of one article group, set once by a constructor whose arguments follow the field
 * order; all five fields stay public and mutable.
 */
package hr.talronor.caffebarorders.klase;

// grupa artikala; nadgrupa 0 je kategorija
public class Grupa {
    public int sifra;
    public String naziv;
    public int nadgrupa;
    public int redosljed;
    public int id;

    public Grupa(int sifra, String naziv, int nadgrupa, int redosljed, int id) {
        this.sifra = sifra;
        this.naziv = naziv;
        this.nadgrupa = nadgrupa;
        this.redosljed = redosljed;
        this.id = id;
    }
}

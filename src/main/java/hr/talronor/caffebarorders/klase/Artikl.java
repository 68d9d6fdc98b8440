/*
 * Holds one article as built by its constructor. The constructor takes id fifth, after barcode, so
 * callers must follow its order, not the field order. cijena is a boxed Double and can hold null,
 * unlike the int fields.
 */
package hr.talronor.caffebarorders.klase;

// artikl iz sifarnika artikala
public class Artikl {
    public int id;
    public String artikl;
    public String naziv;
    public Double cijena;
    public String barcode;
    public String jmj;
    public int grupa;
    public String grupanaziv;
    public boolean unos_kolicine;

    public Artikl(String artikl, String naziv, Double cijena, String barcode, int id, String jmj, int grupa, String grupaNaziv, boolean unos_kolicine) {
        this.artikl = artikl;
        this.naziv = naziv;
        this.cijena = cijena;
        this.barcode = barcode;
        this.id = id;
        this.jmj = jmj;
        this.grupa = grupa;
        this.grupanaziv = grupaNaziv;
        this.unos_kolicine = unos_kolicine;
    }
}

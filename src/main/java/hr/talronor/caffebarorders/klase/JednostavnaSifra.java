/*
 * Has only getters and the default constructor. Its four fields therefore keep their defaults
 * unless something fills them by reflection.
 */
package hr.talronor.caffebarorders.klase;

// jednostavni sifarnik sa servera (ostali_sifarnici)
public class JednostavnaSifra {
    private int ind;
    private String sifra;
    private String naziv;
    private String dodatno;

    public int getInd() { return ind; }

    public String getSifra() { return sifra; }

    public String getNaziv() { return naziv; }

    public String getDodatno() { return dodatno; }
}

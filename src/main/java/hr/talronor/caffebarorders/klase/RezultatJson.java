/*
 * Has only getters and no constructor, so it can be filled only by reflection. Each list has no
 * initializer and stays null unless the reply supplies it.
 */
package hr.talronor.caffebarorders.klase;

import java.util.List;

// odgovor servera na zapis: uspjesanZapis 1 - uredu, -1 - greska
public class RezultatJson {
    private int uspjesanZapis;
    private List<String> akcijaOk;
    private List<RezultatJsonDokument> rezultatPoDokumentu;
    private List<String> greske;

    public int getUspjesanZapis() { return uspjesanZapis; }

    public List<String> getAkcijaOk() { return akcijaOk; }

    public List<RezultatJsonDokument> getRezultatPoDokumentu() { return rezultatPoDokumentu; }

    public List<String> getGreske() { return greske; }
}

/*
 * Server reply holding a status, an error text and the tables as Stol objects. There are only
 * getters, so dokumenti stays null when the reply lacks it.
 */
package hr.talronor.caffebarorders.klase;

import java.util.List;

// odgovor servera sa stolovima i njihovim stavkama
public class StolPrijenos {
    private int uspjesno;
    private String greska;
    private List<Stol> dokumenti;

    public int getUspjesno() { return uspjesno; }

    public String getGreska() { return greska; }

    public List<Stol> getDokumenti() { return dokumenti; }
}

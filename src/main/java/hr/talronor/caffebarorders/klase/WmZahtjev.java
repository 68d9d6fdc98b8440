/*
 * Request object that is filled through setters and has no getters. Its contents can leave the
 * object only through reflection on the private fields. Only the filter map starts initialised;
 * every other field stays at its default until its setter runs.
 */
package hr.talronor.caffebarorders.klase;

import java.util.LinkedHashMap;
import java.util.Map;

// zahtjev prema web servisu (JSON u polju podaci)
public class WmZahtjev {
    private String zahtjevOznaka;
    private String korisnik;
    private String aparatId;
    private int poduzece;
    private int orgJedinica;
    /**
     * A LinkedHashMap keeps the filters in the order they were first set, so iterating or
     * serialising it yields them in call order.
     */
    private Map<String, String> zahtjevFilter = new LinkedHashMap<>();
    private String extraTekst1;
    private int extraStol;
    private String extraTekst2;
    private String extraTekst3;

    public void setZahtjevOznaka(String zahtjevOznaka) { this.zahtjevOznaka = zahtjevOznaka; }

    public void setKorisnik(String korisnik) { this.korisnik = korisnik; }

    public void setAparatId(String aparatId) { this.aparatId = aparatId; }

    public void setPoduzece(int poduzece) { this.poduzece = poduzece; }

    public void setOrgJedinica(int orgJedinica) { this.orgJedinica = orgJedinica; }

    /**
     * Setting a name again replaces the earlier value but keeps that name in its first position,
     * because LinkedHashMap does not reorder on reinsertion.
     */
    public void setZahtjevFilter(String naziv, String vrijednost) { zahtjevFilter.put(naziv, vrijednost); }

    /**
     * Overwrites all four extra values at once, so any value the caller leaves out has to be
     * passed again, for example as null or 0.
     */
    public void setZahtjevPopuniExtra(String tekst1, int stol, String tekst2, String tekst3) {
        this.extraTekst1 = tekst1;
        this.extraStol = stol;
        this.extraTekst2 = tekst2;
        this.extraTekst3 = tekst3;
    }
}

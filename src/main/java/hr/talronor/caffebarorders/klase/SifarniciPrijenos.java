/*
 * Holds one server reply for the code-table download: a status, an error text and six lists, one
 * per table. With no setters or constructor, the fields can be filled only by reflection, and any
 * list the reply omits stays null. The stolovi list reuses Stol, so table documents can arrive in
 * the same reply.
 */
package hr.talronor.caffebarorders.klase;

import java.util.List;

// odgovor servera sa sifarnicima: uspjesno 1 - ima podataka, 0 - nema podataka, inace greska
public class SifarniciPrijenos {
    private int uspjesno;
    private String greska;
    private List<Lokacija> lokacijeStolova;
    private List<Grupa> grupeArtikala;
    private List<Artikl> artikli;
    private List<JednostavnaSifra> jednostavneSifre;
    private List<RaznoRed> razno;
    private List<Stol> stolovi;

    public int getUspjesno() { return uspjesno; }

    public String getGreska() { return greska; }

    public List<Lokacija> getLokacijeStolova() { return lokacijeStolova; }

    public List<Grupa> getGrupeArtikala() { return grupeArtikala; }

    public List<Artikl> getArtikli() { return artikli; }

    public List<JednostavnaSifra> getJednostavneSifre() { return jednostavneSifre; }

    public List<RaznoRed> getRazno() { return razno; }

    public List<Stol> getStolovi() { return stolovi; }
}

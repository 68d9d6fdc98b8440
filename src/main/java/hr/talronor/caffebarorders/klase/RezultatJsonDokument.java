package hr.talronor.caffebarorders.klase;

// rezultat zapisa jednog dokumenta (stola): akcija 1 - unesen, inace naplacen/zatvoren
public class RezultatJsonDokument {
    private boolean uspjelo;
    private int akcija;
    private int dokumentId;
    private String razlog;

    public boolean getUspjelo() { return uspjelo; }

    public int getAkcija() { return akcija; }

    public int getDokumentId() { return dokumentId; }

    public String getRazlog() { return razlog; }
}

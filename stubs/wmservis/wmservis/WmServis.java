/*
 * Stand-in for the company's back-office web service (wmservis.svc), which can't be had here:
 * a small SOAP 1.1 server on 127.0.0.1 with the two operations the app calls, ProcessData and
 * ProcessUgostiteljstvo (strings oznaka and podaci in, one string out). Its data comes from
 * podaci.json beside it; enrolled devices and the tables' state are kept in memory while it runs.
 * See stubs/wmservis in README.md.
 */
package wmservis;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import hr.talronor.caffebarorders.klase.Artikl;
import hr.talronor.caffebarorders.klase.Grupa;
import hr.talronor.caffebarorders.klase.JednostavnaSifra;
import hr.talronor.caffebarorders.klase.Lokacija;
import hr.talronor.caffebarorders.klase.RaznoRed;
import hr.talronor.caffebarorders.klase.Stol;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class WmServis {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String[] ZAGLAVLJE = {"otvoren", "dat_vrij", "kor_sif", "partner", "partner_naziv", "opis", "skladiste",
            "kupacImePrezime", "kupacUlica", "kupacMjesto", "kupacKat", "kupacTelefon", "kupacOstalo"};

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject podaci;
    private final Set<String> aparati = new HashSet<>();
    private final Map<String, JsonObject> stolovi = new LinkedHashMap<>();
    private int zadnjiKljucStavke = 0;

    /** A refused request: answered with a SOAP Fault. */
    static class Greska extends Exception {
        Greska(String poruka) { super(poruka); }
    }

    public WmServis(int port, String datoteka) throws IOException {
        podaci = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(datoteka)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement s : podaci.getAsJsonArray("stolovi")) {
            JsonObject stol = s.getAsJsonObject();
            stol.add("stavke", new JsonArray());
            stolovi.put(kljuc(stol), stol);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wmservice/wmservis.svc", this::obradiHttp);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        WmServis servis = new WmServis(port, args.length > 1 ? args[1] : "stubs/wmservis/podaci.json");
        System.out.println("wmservis: http://127.0.0.1:" + servis.getPort() + "/wmservice/wmservis.svc");
    }

    private synchronized void obradiHttp(HttpExchange http) throws IOException {
        String operacija = "", odgovor;
        int status = 200;
        try {
            Element metoda = prviElement(tijelo(http.getRequestBody().readAllBytes()));
            if (metoda == null)
                throw new Greska("Prazan SOAP zahtjev.");
            operacija = metoda.getLocalName();
            String oznaka = "", zahtjev = "";
            for (Element e = prviElement(metoda); e != null; e = sljedeci(e)) {
                if ("oznaka".equals(e.getLocalName())) oznaka = e.getTextContent();
                if ("podaci".equals(e.getLocalName())) zahtjev = e.getTextContent();
            }
            String rezultat = obradi(operacija, oznaka, zahtjev);
            odgovor = "<" + operacija + "Response xmlns=\"" + NAMESPACE + "\"><" + operacija + "Result>" + escape(rezultat)
                    + "</" + operacija + "Result></" + operacija + "Response>";
        } catch (Exception e) {
            status = 500;
            odgovor = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></s:Fault>";
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body>" + odgovor
                + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        http.sendResponseHeaders(status, b.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(b);
        }
    }

    String obradi(String operacija, String oznaka, String zahtjev) throws Greska {
        if ("ProcessData".equals(operacija)) {
            switch (oznaka) {
                case "#01test": return "#OK";
                case "#REG":
                    if (!zahtjev.trim().isEmpty())
                        aparati.add(zahtjev.trim());
                    return zahtjev.trim();
                case "#KO": return "#K#" + redovi("korisnici", "korisnik", "imeprezime", "partner", "skladiste", "lozinka", "nivo", "OIB");
                case "#SKLAD": return "#SKLAD#" + redovi("skladista", "poduzece", "org_jedinica", "vrsta", "naziv", "oznaka", "adresa", "mjesto", "skladiste");
                case "#PODUZ": return "#PODUZ#" + redovi("poduzeca", "pod_id", "oib", "naziv");
                case "#OJEDIN": return "#OJEDIN#" + redovi("orgJedinice", "poduzece", "org_jedinica", "naziv");
                case "#GRUPEA": return sifarnici("grupeArtikala", "grupe", Grupa.class, json(zahtjev));
                case "#JEDSIF": return sifarnici("jednostavneSifre", "jednostavneSifre", JednostavnaSifra.class, json(zahtjev));
                case "#RAZNO": return sifarnici("razno", "razno", RaznoRed.class, json(zahtjev));
            }
        } else if ("ProcessUgostiteljstvo".equals(operacija)) {
            switch (oznaka) {
                case "#UGOARTIKLI": return sifarnici("artikli", "artikli", Artikl.class, json(zahtjev));
                case "#UGOLOKACIJE": return sifarnici("lokacijeStolova", "lokacije", Lokacija.class, json(zahtjev));
                case "#UGOSTOLOVI": return prijenos("stolovi", stoloviZahtjeva(json(zahtjev)));
                case "#UGOSTOLDATA": return prijenos("dokumenti", stoloviZahtjeva(json(zahtjev)));
                case "#UGOSTOLDOC": return stavkeStola(json(zahtjev));
                case "#UGOSTOLZAPIS": return zapisStolova(zahtjev);
                case "#PARAM_UG": return opcije(zahtjev.trim());
            }
        }
        throw new Greska("Nepoznata oznaka " + oznaka + " za " + operacija + ".");
    }

    // redovi polja odvojenih ';', redovi odvojeni '|'
    private String redovi(String tablica, String... polja) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : podaci.getAsJsonArray(tablica)) {
            if (sb.length() > 0) sb.append('|');
            for (int i = 0; i < polja.length; i++)
                sb.append(i > 0 ? ";" : "").append(e.getAsJsonObject().get(polja[i]).getAsString());
        }
        return sb.toString();
    }

    private String sifarnici(String polje, String tablica, Class<?> klasa, JsonObject zahtjev) {
        JsonArray redovi = new JsonArray();
        for (JsonElement e : podaci.getAsJsonArray(tablica))
            if (prolazi(e.getAsJsonObject(), zahtjev))
                redovi.add(gson.toJsonTree(gson.fromJson(e, klasa)));
        return prijenos(polje, redovi);
    }

    // uspjesno 1 s podacima, 0 kad ih nema
    private String prijenos(String polje, JsonArray redovi) {
        JsonObject odgovor = new JsonObject();
        odgovor.addProperty("uspjesno", redovi.size() > 0 ? 1 : 0);
        odgovor.add(polje, redovi);
        return gson.toJson(odgovor);
    }

    private boolean prolazi(JsonObject red, JsonObject zahtjev) {
        JsonObject filter = zahtjev.has("zahtjevFilter") ? zahtjev.getAsJsonObject("zahtjevFilter") : new JsonObject();
        if (filter.has("zaTerminal") && red.has("zaTerminal") && "1".equals(filter.get("zaTerminal").getAsString())
                && !red.get("zaTerminal").getAsBoolean())
            return false;
        if (filter.has("skladiste") && red.has("skladista")
                && !red.getAsJsonArray("skladista").contains(new JsonPrimitive(Integer.parseInt(filter.get("skladiste").getAsString()))))
            return false;
        if (filter.has("zaInd") && red.has("ind") && !filter.get("zaInd").getAsString().equalsIgnoreCase(red.get("ind").getAsString()))
            return false;
        return !filter.has("lokacija") || !red.has("lokacijaId") || filter.get("lokacija").getAsString().equals(red.get("lokacijaId").getAsString());
    }

    // stolovi poduzeca i org. jedinice iz zahtjeva, bez stavaka
    private JsonArray stoloviZahtjeva(JsonObject zahtjev) {
        JsonArray redovi = new JsonArray();
        for (JsonObject stol : stolovi.values())
            if (stol.get("poduzece").getAsInt() == zahtjev.get("poduzece").getAsInt()
                    && stol.get("org_jedinica").getAsInt() == zahtjev.get("orgJedinica").getAsInt() && prolazi(stol, zahtjev))
                redovi.add(zaglavlje(stol));
        return redovi;
    }

    private String stavkeStola(JsonObject zahtjev) {
        JsonObject stol = stolovi.get(kljuc(zahtjev.get("poduzece").getAsInt(), zahtjev.get("orgJedinica").getAsInt(), zahtjev.get("extraStol").getAsInt()));
        JsonObject odgovor = new JsonObject();
        if (stol == null) {
            odgovor.addProperty("uspjesno", -1);
            odgovor.addProperty("greska", "Stol " + zahtjev.get("extraStol").getAsInt() + " ne postoji na serveru.");
            return gson.toJson(odgovor);
        }
        JsonArray dokumenti = new JsonArray();
        dokumenti.add(gson.toJsonTree(gson.fromJson(stol, Stol.class)));
        return prijenos("dokumenti", dokumenti);
    }

    /**
     * Stores the tables the app sends: their (unprinted) items replace the table's unprinted
     * items; status 0 prints what is stored. A table sent closed and empty is cleared.
     */
    private String zapisStolova(String zahtjev) throws Greska {
        JsonArray poslani;
        try {
            poslani = JsonParser.parseString(zahtjev).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Greska("Neispravan zahtjev: " + e.getMessage());
        }
        JsonArray rezultati = new JsonArray();
        for (JsonElement e : poslani) {
            JsonObject s = e.getAsJsonObject();
            JsonObject stol = stolovi.get(kljuc(s));
            JsonObject rezultat = new JsonObject();
            rezultat.addProperty("dokumentId", s.get("id").getAsInt());
            rezultat.addProperty("uspjelo", stol != null);
            rezultati.add(rezultat);
            if (stol == null) {
                rezultat.addProperty("razlog", "Stol " + s.get("stol").getAsInt() + " ne postoji na serveru.");
                continue;
            }
            Map<String, JsonObject> stare = new LinkedHashMap<>();
            JsonArray stavke = new JsonArray();
            for (JsonElement st : stol.getAsJsonArray("stavke")) {
                if (st.getAsJsonObject().get("ispisano").getAsInt() == 1) stavke.add(st);
                else stare.put(st.getAsJsonObject().get("stavkaGuid").getAsString().toLowerCase(), st.getAsJsonObject());
            }
            if (s.has("stavke")) {
                for (JsonElement st : s.getAsJsonArray("stavke")) {
                    JsonObject stavka = st.getAsJsonObject().deepCopy();
                    JsonObject stara = stare.get(stavka.get("stavkaGuid").getAsString().toLowerCase());
                    stavka.addProperty("kljuc", stara != null ? stara.get("kljuc").getAsInt() : ++zadnjiKljucStavke);
                    stavka.addProperty("cijena_m", cijena(stavka.get("sifra").getAsString()));
                    stavke.add(stavka);
                }
            }
            if ("Z".equals(s.get("otvoren").getAsString()) && stavke.size() == 0) {
                for (String polje : ZAGLAVLJE)
                    stol.remove(polje);
                stol.addProperty("otvoren", "Z");
                rezultat.addProperty("akcija", 2);
            } else {
                for (String polje : ZAGLAVLJE)
                    if (s.has(polje)) stol.add(polje, s.get(polje));
                if (s.get("status").getAsInt() == 0)
                    for (JsonElement st : stavke)
                        st.getAsJsonObject().addProperty("ispisano", 1);
                rezultat.addProperty("akcija", 1);
            }
            stol.add("stavke", stavke);
        }
        JsonObject odgovor = new JsonObject();
        odgovor.addProperty("uspjesanZapis", 1);
        odgovor.add("akcijaOk", new JsonArray());
        odgovor.add("rezultatPoDokumentu", rezultati);
        odgovor.add("greske", new JsonArray());
        return gson.toJson(odgovor);
    }

    private String opcije(String aparatId) {
        JsonObject odgovor = new JsonObject();
        JsonArray greske = new JsonArray();
        if (aparati.contains(aparatId)) {
            odgovor.addProperty("uspjesanZapis", 1);
            odgovor.add("akcijaOk", podaci.getAsJsonArray("opcije"));
        } else {
            odgovor.addProperty("uspjesanZapis", -1);
            odgovor.add("akcijaOk", new JsonArray());
            greske.add("Uređaj " + aparatId + " nije registriran.");
        }
        odgovor.add("greske", greske);
        return gson.toJson(odgovor);
    }

    private double cijena(String sifra) {
        for (JsonElement a : podaci.getAsJsonArray("artikli"))
            if (a.getAsJsonObject().get("artikl").getAsString().equalsIgnoreCase(sifra))
                return a.getAsJsonObject().get("cijena").getAsDouble();
        return 0;
    }

    // zaglavlje stola bez stavaka
    private JsonElement zaglavlje(JsonObject stol) {
        JsonObject kopija = stol.deepCopy();
        kopija.remove("stavke");
        return gson.toJsonTree(gson.fromJson(kopija, Stol.class));
    }

    private static String kljuc(JsonObject stol) {
        return kljuc(stol.get("poduzece").getAsInt(), stol.get("org_jedinica").getAsInt(), stol.get("stol").getAsInt());
    }

    private static String kljuc(int poduzece, int orgJedinica, int stol) {
        return poduzece + "/" + orgJedinica + "/" + stol;
    }

    private static JsonObject json(String zahtjev) throws Greska {
        try {
            return JsonParser.parseString(zahtjev).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Greska("Neispravan zahtjev: " + e.getMessage());
        }
    }

    private static Element tijelo(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element envelope = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        for (Element e = prviElement(envelope); e != null; e = sljedeci(e))
            if ("Body".equals(e.getLocalName()) && ENV.equals(e.getNamespaceURI()))
                return e;
        throw new Greska("SOAP zahtjev nema Body.");
    }

    private static Element prviElement(Node roditelj) {
        Node n = roditelj.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return (Element) n;
    }

    private static Element sljedeci(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return (Element) n;
    }

    private static String escape(String tekst) {
        return tekst.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

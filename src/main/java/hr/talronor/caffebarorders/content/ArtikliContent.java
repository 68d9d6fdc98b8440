/*
 * Loads every article from the local database, with its group name from a left join, into three
 * static collections that setContext clears and rebuilds on each call. ARTIKLI keeps the rows in
 * name order, ARTIKL_SIFRA maps an article code to its article, and ARTIKL_KLJUC maps the numeric
 * id, as a string, to its article. The getters convert between code and id through these maps and
 * return null, 0 or "" for an unknown key, so they give results only after setContext has run.
 */
package hr.talronor.caffebarorders.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Toast;

import hr.talronor.caffebarorders.DatabaseHelper;
import hr.talronor.caffebarorders.klase.Artikl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//lista objekata tipa Artikl
public class ArtikliContent {

    /**
     * Order follows the query's ORDER BY A.naziv.
     */
    public static final List<Artikl> ARTIKLI = new ArrayList<>();
    /**
     * If two rows share a code, the later row replaces the earlier one here, while both stay in
     * ARTIKLI.
     */
    public static final Map<String, Artikl> ARTIKL_SIFRA = new HashMap<>();
    public static final Map<String, Artikl> ARTIKL_KLJUC = new HashMap<>();

    public static void setContext(Context c) {

        // All three collections are emptied before loading, so a failed query leaves them empty or
        // partly filled rather than holding the previous data.
        ARTIKLI.clear();
        ARTIKL_SIFRA.clear();
        ARTIKL_KLJUC.clear();

        DatabaseHelper dbHelper = new DatabaseHelper(c);
        try {
            // The LEFT JOIN keeps articles whose group has no match in grupa_artikala; for those,
            // naziv_grupa comes back null.
            Cursor curObjekti = dbHelper.VratiPodatkeRaw("SELECT A.artikl, A.naziv, A.cijena, A.id, A.barkod, A.grupa, A.jmj," +
                    " B.naziv AS naziv_grupa FROM artikli A LEFT JOIN grupa_artikala B ON B.sifra=A.grupa ORDER BY A.naziv ");
            while (curObjekti.moveToNext()) {
                try {
                    int id = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("id"));
                    String naziv = curObjekti.getString(curObjekti.getColumnIndexOrThrow("naziv"));
                    String artikl = curObjekti.getString(curObjekti.getColumnIndexOrThrow("artikl"));
                    Double cijena = curObjekti.getDouble(curObjekti.getColumnIndexOrThrow("cijena"));
                    String barcode = curObjekti.getString(curObjekti.getColumnIndexOrThrow("barkod"));
                    int grupa = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("grupa"));
                    String jmj = curObjekti.getString(curObjekti.getColumnIndexOrThrow("jmj"));
                    String grupaNaziv = curObjekti.getString(curObjekti.getColumnIndexOrThrow("naziv_grupa"));
                    // A null or empty unit of measure falls back to "kom".
                    if (TextUtils.isEmpty(jmj)) jmj = "kom";
                    addItem(new Artikl(artikl, naziv, cijena, barcode, id, jmj, grupa, grupaNaziv,false));
                    // This is a second Artikl object, so ARTIKL_KLJUC and ARTIKL_SIFRA never share
                    // an instance. A change to one is not seen through the other.
                    addKljucArtikl(new Artikl(artikl, naziv, cijena, barcode, id, jmj, grupa, grupaNaziv,false));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            curObjekti.close();
        } catch (Exception e) {
            // A failure outside the row loop, such as in the query, is shown as a long toast; the
            // finally block closes the helper either way.
            Toast.makeText(c, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }
    }

    private static void addItem(Artikl item) {
        ARTIKLI.add(item);
        ARTIKL_SIFRA.put(item.artikl, item);
    }

    private static void addKljucArtikl(Artikl item) {
        // The key is the id as text, so id 15 is stored under "15" and callers must pass the
        // string form.
        ARTIKL_KLJUC.put(String.valueOf(item.id), item);
    }

    public static Artikl getItemBySifraArtikl(String zaArtikl) {
        if (ARTIKL_SIFRA.containsKey(zaArtikl))
            return ARTIKL_SIFRA.get(zaArtikl);
        return null;
    }

    /**
     * Returns the id of the article with the given code; an unknown code such as "X" gives 0.
     */
    public static int getArtiklKljuc(String zaArtikl) {
        if (ARTIKL_SIFRA.containsKey(zaArtikl))
            return ARTIKL_SIFRA.get(zaArtikl).id;

        return 0;
    }

    public static Artikl getItemByKljucArtikl(String zaKljuc) {
        if (ARTIKL_KLJUC.containsKey(zaKljuc))
            return ARTIKL_KLJUC.get(zaKljuc);
        return null;
    }

    /**
     * Returns the article code for an id key, or an empty string when the key is not loaded.
     */
    public static String getArtiklSifra(String zaKljuc) {
        if (ARTIKL_KLJUC.containsKey(zaKljuc))
            return ARTIKL_KLJUC.get(zaKljuc).artikl;
        else
            return "";
    }
}

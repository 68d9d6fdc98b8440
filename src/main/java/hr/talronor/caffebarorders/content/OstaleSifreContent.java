/*
 * Loads every row of ostali_sifarnici into a single map keyed by the item's sifra as a string,
 * rebuilding it on each setContext call. Items can be looked up by exact key, or by ind together
 * with a sifra that is compared without regard to case.
 */
package hr.talronor.caffebarorders.content;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import hr.talronor.caffebarorders.DatabaseHelper;
import hr.talronor.caffebarorders.klase.OstaloSifraItem;

import java.util.HashMap;
import java.util.Map;

//lista objekata tipa OstaloSifraItem
public class OstaleSifreContent {

    /**
     * Rows that share a sifra but differ in ind collide here, and only the last one read is kept.
     */
    public static final Map<String, OstaloSifraItem> OSTALESIFRE = new HashMap<>();

    public static void setContext(Context c) {

        OSTALESIFRE.clear();

        DatabaseHelper dbHelper = new DatabaseHelper(c);
        try {

            Cursor curObjekti = dbHelper.VratiPodatkeRaw("SELECT * FROM ostali_sifarnici ");

            while (curObjekti.moveToNext()) {
                try {
                    int id = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("id"));
                    int ind=curObjekti.getInt(curObjekti.getColumnIndexOrThrow("ind"));
                    String sifra= curObjekti.getString(curObjekti.getColumnIndexOrThrow("sifra"));
                    String naziv=curObjekti.getString(curObjekti.getColumnIndexOrThrow("naziv"));
                    String dodatno=curObjekti.getString(curObjekti.getColumnIndexOrThrow("dodatno"));

                    addItem(new OstaloSifraItem(id,ind,sifra,naziv,dodatno));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            curObjekti.close();
        } catch (Exception e) {
            Toast.makeText(c, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }
    }

    private static void addItem(OstaloSifraItem item) {
        OSTALESIFRE.put(String.valueOf(item.getSifra()), item);
    }
    /**
     * Matches the key exactly, including case; returns null when it is absent.
     */
    public static OstaloSifraItem getOstaloItemByKljuc(String kljuc) {
        if (OSTALESIFRE.containsKey(kljuc))
            return OSTALESIFRE.get(kljuc);
        else
            return null;
    }
    /**
     * Scans all values and returns the first whose ind matches and whose sifra matches ignoring
     * case, so ind 2 with "ABC" finds an item stored as "abc"; the sifra argument must not be
     * null.
     */
    public static OstaloSifraItem getOstaloItemByIndSifra(int ind,String sifra) {

        for(OstaloSifraItem s: OSTALESIFRE.values())
            if(s.getInd()==ind && s.getSifra().toLowerCase().equals(sifra.toLowerCase()))
                return s;

        return null;
    }
}

/*
 * Loads article groups in redosljed order and sorts them into categories or subgroups. Two probe
 * queries set imaKategorije to true only when there is at least one row with nad_brupa 0 and at
 * least one with nad_brupa above 0. When it is true, top-level rows go to KATEGORIJE keyed by
 * sifra, and every other row goes to ITEMS and to GRUPE under its parent value; otherwise all rows
 * go to ITEMS and GRUPE. setContext clears and rebuilds everything on each call.
 */
package hr.talronor.caffebarorders.content;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import hr.talronor.caffebarorders.DatabaseHelper;
import hr.talronor.caffebarorders.klase.Grupa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//lista objekata tipa Grupa
public class GrupaContent {

    public static final List<Grupa> ITEMS = new ArrayList<>();
    /**
     * Maps a parent value to the groups that carry it, in load order; with no categories, all
     * top-level groups sit under key 0.
     */
    public static final Map<Integer, List<Grupa>> GRUPE = new HashMap<>();
    public static final Map<Integer, Grupa> KATEGORIJE = new HashMap<>();

    /**
     * Reset to false at the start of each load and set only by the two probes below.
     */
    public static boolean imaKategorije;

    //ucitavanje grupa iz baze
    public static void setContext(Context c) {

        ITEMS.clear();
        GRUPE.clear();
        KATEGORIJE.clear();

        imaKategorije = false;

        DatabaseHelper dbHelper = new DatabaseHelper(c);

        try {

            // A probe counts as a hit only when it returns a value above 0; both must be hits
            // before categories are used.
            int bezNadredjene = dbHelper.VratiKljucInt("SELECT id FROM grupa_artikala WHERE nad_brupa=0 LIMIT 1");
            int saNadredjenom = dbHelper.VratiKljucInt("SELECT id FROM grupa_artikala WHERE nad_brupa>0 LIMIT 1");

            if (bezNadredjene > 0 && saNadredjenom > 0) {
                imaKategorije = true;
            }

            Cursor curObjekti = dbHelper.VratiPodatkeRaw("SELECT * FROM grupa_artikala ORDER BY redosljed ");

            while (curObjekti.moveToNext()) {
                try {
                    int id = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("id"));
                    int sifra = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("sifra"));
                    String naziv = curObjekti.getString(curObjekti.getColumnIndexOrThrow("naziv"));
                    int nadgrupa = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("nad_brupa"));
                    int redosljed = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("redosljed"));

                    // posebno obraditi ako su kategorije definirane
                    if (imaKategorije && nadgrupa == 0) addKategorijaItem(new Grupa(sifra, naziv, nadgrupa, redosljed, id));
                    else addItem(new Grupa(sifra, naziv, nadgrupa, redosljed, id));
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

// dodavanje objekte u listu

    private static void addItem(Grupa item) {

        ITEMS.add(item);
        // The list is created for the first child of a parent, and later children are appended to
        // it.
        List<Grupa> podgrupe = GRUPE.get(item.nadgrupa);
        if (podgrupe == null) {
            podgrupe = new ArrayList<>();
        }
        podgrupe.add(item);
        GRUPE.put(item.nadgrupa, podgrupe);
    }

    private static void addKategorijaItem(Grupa item) {

        // A second top-level row with the same sifra replaces the first.
        KATEGORIJE.put(item.sifra, item);
    }
}

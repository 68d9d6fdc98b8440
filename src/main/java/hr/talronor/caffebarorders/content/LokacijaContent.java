/*
 * Loads all locations from the lokacije table, in name order, into ITEMS and into ITEM_MAP keyed
 * by each item's sifra; setContext clears and rebuilds both on each call. The pager adapter reads
 * its page count from ITEMS and the page contents from ITEM_MAP.
 */
package hr.talronor.caffebarorders.content;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import hr.talronor.caffebarorders.DatabaseHelper;
import hr.talronor.caffebarorders.klase.Lokacija;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//lista objekata tipa Lokacija
public class LokacijaContent {

    public static final List<Lokacija> ITEMS = new ArrayList<>();

    public static final Map<Integer, Lokacija> ITEM_MAP = new HashMap<>();

    public static void setContext(Context c) {

        ITEMS.clear();
        ITEM_MAP.clear();

        DatabaseHelper dbHelper = new DatabaseHelper(c);

        try {
            Cursor curObjekti = dbHelper.VratiPodatkeRaw("SELECT * FROM lokacije ORDER BY naziv;");

            while (curObjekti.moveToNext()) {
                try {
                    int id = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("id"));
                    String naziv = curObjekti.getString(curObjekti.getColumnIndexOrThrow("naziv"));

                    int aktivan = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("aktivan"));
                    int redosljed = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("redosljed"));
                    // Only an aktivan value of exactly 1 gives true; 0, 2 or any other value gives
                    // false.
                    addItem(new Lokacija(id, naziv, redosljed, aktivan == 1));
                } catch (Exception e) {
                    // A row that throws while being read is skipped.
                    e.getMessage();
                }
            }
            curObjekti.close();

        } catch (Exception ex) {
            // A failure in the query or loop is shown as a long toast; the finally block closes
            // the helper either way.
            Toast.makeText(c, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }
    }

    private static void addItem(Lokacija item) {
        ITEMS.add(item);
        // A repeated sifra adds a second list entry but replaces the map entry, so the two
        // collections can differ in size.
        ITEM_MAP.put(item.sifra, item);
    }

    /**
     * Builds a header with the position followed by that many extra lines; position 2 gives the
     * header plus two "More details" lines, and position 0 gives the header alone.
     */
    private static String makeDetails(int position) {
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }
}

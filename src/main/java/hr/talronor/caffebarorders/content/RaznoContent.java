/*
 * Loads every row of the SRazno table into RAZNO keyed by id, clearing and refilling it on each
 * setContext call; getRaznoById then returns the row for an id or null. The query's name order is
 * not kept, because the rows sit in a hash map.
 */
package hr.talronor.caffebarorders.content;

import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import hr.talronor.caffebarorders.DatabaseHelper;
import hr.talronor.caffebarorders.klase.RaznoRed;

import java.util.HashMap;
import java.util.Map;

// razna sifarnici
public class RaznoContent {

    public static final Map<Integer,RaznoRed> RAZNO = new HashMap<>();

    public static void setContext(Context c) {

        RAZNO.clear();
        DatabaseHelper dbHelper = new DatabaseHelper(c);

        try {
            Cursor curObjekti = dbHelper.VratiPodatkeRaw("SELECT * FROM SRazno ORDER BY naziv;");
            while (curObjekti.moveToNext()) {
                try {
                    int id = curObjekti.getInt(curObjekti.getColumnIndexOrThrow("id"));
                    String naziv = curObjekti.getString(curObjekti.getColumnIndexOrThrow("naziv"));
                    String sifra=curObjekti.getString(curObjekti.getColumnIndexOrThrow("sifra"));
                    // Unlike in OstaleSifreContent, ind is read here as a string.
                    String ind = curObjekti.getString(curObjekti.getColumnIndexOrThrow("ind"));
                    String t1=curObjekti.getString(curObjekti.getColumnIndexOrThrow("text1"));
                    String t2=curObjekti.getString(curObjekti.getColumnIndexOrThrow("text2"));
                    addItem(new RaznoRed(id, ind,sifra,naziv,t1,t2));
                } catch (Exception e) {
                    // A row that throws while being read is skipped, and loading goes on.
                    e.getMessage();
                }
            }
            curObjekti.close();
        } catch (Exception e) {
            // A failure in the query is shown as a long toast; the finally block closes the helper
            // either way.
            Toast.makeText(c, e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }
    }

    private static void addItem(RaznoRed item) {
        // A repeated id replaces the earlier row.
        RAZNO.put(item.getId(), item);
    }
    /**
     * Returns null when the id was not loaded, including before setContext has run.
     */
    public static RaznoRed getRaznoById(int id) {

        if (RAZNO.containsKey(id))
           return RAZNO.get(id);
        return null;
    }
}

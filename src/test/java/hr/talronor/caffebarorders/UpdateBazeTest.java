/*
 * Checks UpdateBaze.AzurirajBazu across repeated runs. The first run succeeds and sets tipunosa of
 * parametri row 6 to 6. After that value is set back to 4, a second run restores it with zadnji at
 * 6, and a third run still leaves exactly one row 6. The second test replaces the database with a
 * version-32 file holding only a bare korisnici table, and expects user "1" to have imeprezime
 * ADMINISTRATOR after pokreni().
 */
package hr.talronor.caffebarorders;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** UpdateBaze on a fresh, a partly updated and an up-to-date database; a file of an older version. */
public class UpdateBazeTest extends Pomocnik {

    @Test
    public void azuriranjeBaze() {
        assertTrue(new UpdateBaze().AzurirajBazu(app));
        assertEquals("6", vrijednost("SELECT tipunosa FROM parametri WHERE id=6"));

        DatabaseHelper db = new DatabaseHelper(app);
        db.UpdatePodatke("parametri", new String[]{"tipunosa"}, new String[]{"4"}, "id=?", new String[]{"6"});
        db.close();
        UpdateBaze update = new UpdateBaze();
        update.AzurirajBazu(app);
        assertEquals(6, update.zadnji);
        assertEquals("6", vrijednost("SELECT tipunosa FROM parametri WHERE id=6"));

        update.AzurirajBazu(app);
        assertEquals(6, update.zadnji);
        assertEquals("1", vrijednost("SELECT COUNT(*) FROM parametri WHERE id=6"));
    }

    @Test
    public void starijaDatotekaBazeSeNadogradjuje() {
        app.deleteDatabase(DatabaseHelper.dbName);
        SQLiteDatabase stara = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.dbName), null);
        stara.execSQL("CREATE TABLE korisnici (id INTEGER PRIMARY KEY, korisnik TEXT, lozinka TEXT)");
        stara.setVersion(32);
        stara.close();
        pokreni();
        assertEquals("ADMINISTRATOR", vrijednost("SELECT imeprezime FROM korisnici WHERE korisnik='1'"));
    }
}

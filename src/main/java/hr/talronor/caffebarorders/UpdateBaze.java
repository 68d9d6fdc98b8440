/*
 * Applies schema additions to the local database once each, keeping progress in the parametri row
 * with id 6. AzurirajBazu reads the last applied index from that row's tipunosa column, or inserts
 * the row with -1 when it is missing. It then runs every later statement in upiti in order and
 * stores the new last index. New statements must only be appended at the end, since positions
 * already recorded are skipped.
 */
package hr.talronor.caffebarorders;

import android.content.Context;
import android.database.Cursor;

public class UpdateBaze {
    /**
     * The array index is the stored marker: a stored -1 means index 0 is the next to run.
     */
    private String[] upiti = {
            "ALTER TABLE stolovi ADD COLUMN kupac_ime_prezime TEXT;", //1
            "ALTER TABLE stolovi ADD COLUMN kupac_ulica TEXT;", //2
            "ALTER TABLE stolovi ADD COLUMN kupac_kat TEXT;", //3
            "ALTER TABLE stolovi ADD COLUMN kupac_mjesto TEXT;", //4
            "ALTER TABLE stolovi ADD COLUMN kupac_telefon TEXT;", //5
            "ALTER TABLE stolovi ADD COLUMN kupac_ostalo TEXT;", //6
            "ALTER TABLE stolovi_stavke ADD COLUMN ispisano INTEGER;" //7
    };
    int zadnji = -1;
    public boolean AzurirajBazu(Context context) {
        zadnji = -1;
        if (upiti == null || upiti.length == 0) {
            return true;
        }
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Cursor curParam = dbHelper.VratiPodatkeRaw("SELECT tipunosa FROM parametri WHERE id = 6");
        if (curParam.getCount() > 0) {
            curParam.moveToFirst();
            zadnji = curParam.getInt(curParam.getColumnIndexOrThrow("tipunosa"));
            curParam.close();
        } else {
            curParam.close();
            dbHelper.ZapisiPodatke("parametri", new String[]{"id", "poduzece", "oj", "tipunosa"}, new String[]{ "6", "1",  "1", String.valueOf(zadnji) }); //prvi zapis
        }
        int oldZadnji = zadnji;
        // Example: a stored 3 with seven statements runs indexes 4 to 6 and stores 6; a stored 6
        // runs nothing and leaves the row as is.
        for (int i = (zadnji+1); i<upiti.length; i++) {
            zadnji = i;
            String upit = upiti[zadnji];
            // A failing statement is ignored and still counts as applied.
            try {
                dbHelper.UpdateNovaBaza(upit);
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        if (zadnji > oldZadnji) {
            dbHelper.UpdatePodatke("parametri", new String[]{"poduzece", "oj", "tipunosa"}, new String[]{"1", "1", String.valueOf(zadnji)}, "id=?", new String[]{"6"});
        }
        dbHelper.close();
        return  true;
    }
}

/*
 * Checks MainActivity's start-up against a fresh database, the login dialog, how passwords are
 * stored and logout. Results are read from SQL, funkcije's public fields, shared preferences and
 * dialogs.
 */
package hr.talronor.caffebarorders;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Start-up, log in, log out. */
public class MainActivityTest extends Pomocnik {

    @Test
    public void pokretanjeKreiraBazuIUcitavaParametre() {
        // Deleting the database first makes start-up create it and seed it: an ADMINISTRATOR user,
        // eleven articles and a parametri row with id 6.
        app.deleteDatabase(DatabaseHelper.dbName);
        pokreni();
        assertEquals("ADMINISTRATOR", vrijednost("SELECT imeprezime FROM korisnici WHERE korisnik='1'"));
        assertEquals("11", vrijednost("SELECT COUNT(*) FROM artikli"));
        assertEquals("6", vrijednost("SELECT tipunosa FROM parametri WHERE id=6"));
        assertEquals(1, funkcije.pubPoduzece);
        assertEquals(vrijednost("SELECT aparat_id FROM parametri WHERE id=1"), funkcije.pubAparatId);
        // A fresh install is unregistered, so start-up ends with this reminder toast.
        assertEquals("Uređaj je neregistiran. Registrirajte ga na postavkama programa.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prijavaKrivomPaZatimIspravnomLozinkom() {
        MainActivity main = pokreni();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView lozinka = dialog.findViewById(R.id.logLozinka);

        lozinka.setText("999");
        dialog.findViewById(R.id.btnPrijava).performClick();
        assertEquals("Kriva lozinka", ShadowToast.getTextOfLatestToast());
        // A wrong password clears the field and leaves the dialog open for another try.
        assertEquals("", lozinka.getText().toString());
        assertTrue(dialog.isShowing());

        lozinka.setText("111");
        dialog.findViewById(R.id.btnPrijava).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("ADMINISTRATOR", main.getTitle().toString());
        // A successful login stores the user code 1 under ActivKor in the NPlusCaffeBar
        // preferences and shows the user's name as the title.
        assertEquals("1", main.getSharedPreferences("NPlusCaffeBar", Context.MODE_PRIVATE).getString("ActivKor", null));
    }

    @Test
    public void lozinkeNisuSpremljeneKaoTekst() {
        preuzmi(R.id.btnLoadKorisnika);
        // None of the downloaded users' plain passwords appears in lozinka, yet logging in with
        // 2468 still works. The stored value is therefore derived from the password rather than
        // equal to it.
        assertEquals("0", vrijednost("SELECT COUNT(*) FROM korisnici WHERE lozinka IN ('111', '2468', '1357')"));
        assertEquals("Ana Šimić", prijava("2468").getTitle().toString());
    }

    @Test
    public void odjavaBriseKorisnikaIZatvara() {
        MainActivity main = prijava("111");
        main.findViewById(R.id.btnOdjava).performClick();
        assertTrue(main.isFinishing());
        // Logout writes an empty string rather than removing the key, so getString returns an
        // empty string and not the null default.
        assertEquals("", main.getSharedPreferences("NPlusCaffeBar", Context.MODE_PRIVATE).getString("ActivKor", null));

        Dialog staraPrijava = ShadowDialog.getLatestDialog();
        pokreni();
        // The next start has to show a new login dialog of its own, not the one left from before
        // logout.
        assertNotSame(staraPrijava, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

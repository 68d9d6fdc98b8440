/*
 * Drives the main menu and the settings screen under Robolectric. It checks results through
 * toasts, started intents, view visibility and SQL read from the app database. Screens are built
 * with Pomocnik helpers. The backup test depends on the external storage state, which the first
 * click finds unusable and which the test then mounts.
 */
package hr.talronor.caffebarorders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's backup, e-mail and settings. */
public class IzbornikTest extends Pomocnik {

    /**
     * Backup location on external storage. Both the byte comparison and the e-mail attachment
     * check build the same path from here.
     */
    private static File kopija() {
        return new File(Environment.getExternalStorageDirectory(), "NETNarucivanje/bazaCaffeBar_bcp.db");
    }

    @Test
    public void kopijaBazeNaSdKarticu() throws Exception {
        MainActivity main = prijava("111");
        shadowOf(main).clickMenuItem(R.id.action_nadisk);
        // With the default storage state, the copy is refused with this toast.
        assertEquals("SD kartica NIJE dostupna za kopiranje!", ShadowToast.getTextOfLatestToast());

        // Mounting storage is the only change between the first and second click, so it alone
        // decides the different outcome.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(main).clickMenuItem(R.id.action_nadisk);
        assertEquals("Podaci su uspješno kopirani na SD karticu!", ShadowToast.getTextOfLatestToast());
        // Byte-for-byte equality with the live database file shows the copy is complete, not just
        // created.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("bazaCaffeBar").toPath()), Files.readAllBytes(kopija().toPath()));

        // After a successful copy the database is deleted, so the third click covers the case
        // where storage is mounted but there is nothing to copy.
        app.deleteDatabase("bazaCaffeBar");
        shadowOf(main).clickMenuItem(R.id.action_nadisk);
        assertEquals("Nema baze podataka za kopiranje!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slanjeKopijeEmailom() {
        MainActivity main = prijava("111");
        shadowOf(main).clickMenuItem(R.id.action_namail);
        // The menu action starts a chooser, and the real send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent slanje = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, slanje.getAction());
        // The attachment has to be a file Uri pointing at the same backup file that the SD copy
        // writes.
        assertEquals(Uri.fromFile(kopija()), slanje.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void postavkeZapisRegistracijaIOpcije() {
        PostavkePromjena postavke = izParametara(R.id.btnPostavke, PostavkePromjena.class);
        // The wrong PIN gives this toast, and the test can then still enter the right PIN.
        upisiLozinku("1111");
        assertEquals("Krivi pin", ShadowToast.getTextOfLatestToast());
        upisiLozinku("3664");
        // After the right PIN the form shows company 1 and the server address, and the
        // unregistered-device panel is visible.
        assertEquals("1", ((EditText) postavke.findViewById(R.id.paramPod)).getText().toString());
        assertEquals(adresa(), ((EditText) postavke.findViewById(R.id.paramServer)).getText().toString());
        assertEquals(View.VISIBLE, postavke.findViewById(R.id.pNeregistiranUredjaj).getVisibility());

        ((EditText) postavke.findViewById(R.id.paramOJ)).setText("2");
        ((EditText) postavke.findViewById(R.id.paramSkladiste)).setText("prvo");
        // A non-numeric warehouse blocks the save. oj keeps its stored 1 even though 2 was typed
        // into the form.
        postavke.findViewById(R.id.zapisParam).performClick();
        assertEquals("Upišite izlazno skladište za stolove.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", vrijednost("SELECT oj FROM parametri WHERE id=1"));

        ((EditText) postavke.findViewById(R.id.paramSkladiste)).setText("2");
        ((EditText) postavke.findViewById(R.id.paramRasponStolova)).setText("1-20");
        postavke.findViewById(R.id.zapisParam).performClick();
        // The checks below rely on param_server having been filled, so cekaj is given that
        // condition before they read the table.
        cekaj(() -> !vrijednost("SELECT IFNULL(param_server, '') FROM parametri WHERE id=1").isEmpty());
        // After a valid save the device counts as registered (reg_aparat 1), and oj and
        // skl_nar_dobav both hold 2.
        assertEquals("1", vrijednost("SELECT reg_aparat FROM parametri WHERE id=1"));
        assertEquals("2", vrijednost("SELECT oj FROM parametri WHERE id=1"));
        assertEquals("2", vrijednost("SELECT skl_nar_dobav FROM parametri WHERE id=1"));
        // The range is stored inside a longer text, so only containment of 1-20 is checked.
        // param_server is expected to carry a RASPON_STOLOVA entry.
        assertTrue(vrijednost("SELECT skl_primke FROM parametri WHERE id=1").contains("1-20"));
        assertTrue(vrijednost("SELECT param_server FROM parametri WHERE id=1").contains("RASPON_STOLOVA"));
        // A successful registration hides the unregistered-device panel on the open screen,
        // without reopening it.
        assertEquals(View.GONE, postavke.findViewById(R.id.pNeregistiranUredjaj).getVisibility());
    }

    @Test
    public void registriraniUredjajBezMrezeZatvaraPostavke() {
        // Marks the device as registered directly in parametri before the screen opens. The helper
        // is closed before the activity uses the database.
        DatabaseHelper db = new DatabaseHelper(app);
        db.UpdatePodatke("parametri", new String[]{"reg_aparat"}, new String[]{"1"}, "id=?", new String[]{"1"});
        db.close();
        ConnectivityManager mreza = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are given null info; this is how the test takes the device off the
        // network.
        shadowOf(mreza).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(mreza).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        PostavkePromjena postavke = izParametara(R.id.btnPostavke, PostavkePromjena.class);
        upisiLozinku("3664");
        // With a registered device and no network, the right PIN finishes the screen at once and
        // no progress dialog is shown.
        assertTrue(postavke.isFinishing());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void natragNaPinuZatvaraPostavke() {
        PostavkePromjena postavke = izParametara(R.id.btnPostavke, PostavkePromjena.class);
        // Back is sent to the PIN dialog, which is the latest dialog shown. idle then lets queued
        // work run before finishing is checked.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(postavke.isFinishing());
    }
}

package hr.talronor.caffebarorders;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hr.talronor.caffebarorders.Stolovi.RadniStol;
import hr.talronor.caffebarorders.klase.Stol;
import hr.talronor.caffebarorders.klase.StolStavka;
import wmservis.WmServis;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the back-office stand-in on a free loopback port, the app pointed at it through
 * parametri.webserver (the Settings screen's stored value), and the host's part of Android.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public abstract class Pomocnik {
    protected static final String PODACI = "stubs/wmservis/podaci.json";
    protected WmServis servis;
    protected Application app;

    @Before
    public void pripremi() throws Exception {
        app = RuntimeEnvironment.getApplication();
        servis = new WmServis(0, PODACI);
        RadniStol.STOL = null;
        Stol.trenutnaNarudzba = 1;
        DatabaseHelper db = new DatabaseHelper(app);
        db.UpdatePodatke("parametri", new String[]{"webserver"}, new String[]{adresa()}, "id=?", new String[]{"1"});
        db.close();
        funkcije.pubWebServerPrijenos = adresa();
    }

    @After
    public void zavrsi() {
        servis.stop();
    }

    protected String adresa() {
        return "http://127.0.0.1:" + servis.getPort() + "/wmservice/wmservis.svc";
    }

    /** Runs the main looper's due tasks and one frame (layout of changed lists). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Lets the main looper run until the condition holds (worker threads post to it). */
    protected static void cekaj(BooleanSupplier uvjet) {
        long kraj = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (uvjet.getAsBoolean())
                return;
            if (System.currentTimeMillis() > kraj)
                fail("nije dočekano; zadnji toast: " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clicks and waits for the next toast. */
    protected static String klikToast(View view) {
        int toastova = ShadowToast.shownToastCount();
        view.performClick();
        cekaj(() -> ShadowToast.shownToastCount() > toastova);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static MainActivity pokreni() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Starts the app and logs in through the login dialog. */
    protected static MainActivity prijava(String lozinka) {
        MainActivity main = pokreni();
        upisiLozinku(lozinka);
        return main;
    }

    /** Enters a password or PIN in the latest login dialog and confirms it. */
    protected static void upisiLozinku(String lozinka) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.logLozinka)).setText(lozinka);
        dialog.findViewById(R.id.btnPrijava).performClick();
        idle();
    }

    /** The activity that od started, built and resumed as Android would. */
    protected static <T extends Activity> T sljedeca(Activity od, Class<T> klasa) {
        Intent intent = shadowOf(od).getNextStartedActivity();
        assertEquals(klasa.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(klasa, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens a screen of the settings menu: MainActivity's menu, Parametri, then its button gumb. */
    protected static <T extends Activity> T izParametara(int gumb, Class<T> klasa) {
        MainActivity main = prijava("111");
        shadowOf(main).clickMenuItem(R.id.action_setings);
        Parametri parametri = sljedeca(main, Parametri.class);
        parametri.findViewById(gumb).performClick();
        return sljedeca(parametri, klasa);
    }

    /** The parameters of company 1, org. unit 1 and the server's tables and articles, as after a download. */
    protected static void stoloviSaServera() {
        funkcije.pubPoduzece = 1;
        funkcije.pubOJ = 1;
        funkcije.pubKorisnik = "1";
        preuzmi(R.id.btnLoadStolovi, R.id.btnLoadArtikli);
    }

    /** Downloads code tables from the stand-in with PrijenosCServer's buttons. */
    protected static void preuzmi(int... gumbi) {
        PrijenosCServer prijenos = Robolectric.buildActivity(PrijenosCServer.class).setup().get();
        for (int gumb : gumbi)
            klikToast(prijenos.findViewById(gumb));
    }

    /** Another device saves table stol (status 0 prints, 2 only stores) with these items. */
    protected static void drugiUredjajSprema(int stol, int status, StolStavka... stavke) {
        Stol s = new Stol(99, 1, 1, stol, "S", "2026-12-17 10:00:00", 1, 0, "ana", "", "", 0, "", "", status, 0, 1, "", "", true, 0);
        s.setStavke(new ArrayList<>(Arrays.asList(stavke)));
        String rez = new RequestServer().posaljiZahtjevUgostiteljstvo("#UGOSTOLZAPIS", new Gson().toJson(Collections.singletonList(s)));
        assertTrue(rez, rez.contains("\"akcija\":1"));
    }

    /** A new (untransferred) item of table 1. */
    protected static StolStavka stavka(String sifra, double kolicina, int narudzba) {
        return new StolStavka(0, 1, 1, 1, sifra, "", kolicina, "ana", "", 0, "", "", "", "", "", 0, 0, 0, "", narudzba, 0,
                UUID.randomUUID().toString());
    }

    /** The visible texts of a view tree, one a line. */
    static String tekst(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(tekst(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    protected String vrijednost(String upit) {
        DatabaseHelper db = new DatabaseHelper(app);
        String rez = db.VratiKljucString(upit);
        db.close();
        return rez;
    }
}

package hr.talronor.caffebarorders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric as Android's launcher. Builds the launcher activity from the
 * launcher intent, brings it to the resumed state, lets the main looper run, prints the visible
 * texts of the window, of a dialog and the last toast, and saves target/ekran.png.
 * Run: mvn -B test -Dtest=Pokretanje -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Pokretanje {

    @Test
    public void pokreni() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> klasa = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(klasa, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        prikazi(activity, "target/ekran.png");
    }

    /** Prints what the screen shows and saves it as a PNG. */
    static void prikazi(Activity activity, String png) throws Exception {
        View ekran = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " ==");
        System.out.print(Pomocnik.tekst(ekran));
        Bitmap slika = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(slika);
        ekran.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View prozor = dialog.getWindow().getDecorView();
            System.out.println("== dijalog ==");
            System.out.print(Pomocnik.tekst(prozor));
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((slika.getWidth() - prozor.getWidth()) / 2f, (slika.getHeight() - prozor.getHeight()) / 2f);
            prozor.draw(canvas);
        }
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        try (FileOutputStream out = new FileOutputStream(png)) {
            slika.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== slika: " + png);
    }
}

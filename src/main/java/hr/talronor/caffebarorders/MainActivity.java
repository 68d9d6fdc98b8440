/*
 * Main screen of the app, which restores the active user from the "NPlusCaffeBar" preferences and
 * loads user and parameter data from the local database into static fields of funkcije. On create
 * it also updates the database, creates the working directory on external storage and wires the
 * logout and tables buttons. Each resume with no active user opens a login dialog whose password
 * is hashed and matched against the korisnici table. The options menu copies the database file to
 * external storage, sends that copy by e-mail or opens the settings screen. Helpers request
 * storage and overlay permissions and start a background sync service.
 */
package hr.talronor.caffebarorders;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import hr.talronor.caffebarorders.Stolovi.Stolovi;
import hr.talronor.caffebarorders.content.ArtikliContent;
import hr.talronor.caffebarorders.content.GrupaContent;
import hr.talronor.caffebarorders.content.LokacijaContent;
import hr.talronor.caffebarorders.content.RaznoContent;
import hr.talronor.caffebarorders.klase.Postavke;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements SyncMessageHandler.AppReceiver{

    /**
     * Request code passed with the storage permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Request code for the overlay settings screen, matched again in onActivityResult.
     */
    private static final int REQUEST_SYSTEM_ALERT_WINDOW = 2325;

    /**
     * Activity reference used by dialogs, toasts and listeners created inside anonymous classes.
     */
    final Context context = this;
    boolean logiran;
    Button btnOdjava;
    Button btnStolovi;

    /**
     * Read from the twoPaneMode resource; true selects landscape, false portrait.
     */
    private boolean isTabletLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Orientation is requested before the layout is set.
        prilagodiOrijentacijuActvity();

        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        isTabletLayer = (getResources().getBoolean(R.bool.twoPaneMode));


        // Dobavi kontekst
        LokacijaContent.setContext(this);
        // Each content holder receives this activity as its context.
        GrupaContent.setContext(this);
        ArtikliContent.setContext(this);
        RaznoContent.setContext(this);


        // The same preference file and "ActivKor" key are written by logout and by a successful
        // login.
        SharedPreferences settings = this.getSharedPreferences("NPlusCaffeBar", Context.MODE_PRIVATE);
        // Any read failure, such as a stored value of another type, resets the user to empty and
        // partner and warehouse to 0.
        try
        {
            funkcije.pubKorisnik = settings.getString("ActivKor", "");
            funkcije.pubKorisnikPartner = settings.getInt("ActivPar", 0);
            funkcije.pubKorisnikSkladiste = settings.getInt("ActivSkl", 0);
        }
        catch(Exception e)
        {
            funkcije.pubKorisnik ="";
            funkcije.pubKorisnikPartner = 0;
            funkcije.pubKorisnikSkladiste = 0;
        }
        // Falls back to "test" when the key is absent.
        funkcije.pubLozinka = settings.getString("OznakaRet", "test");
        // Current calendar year as text.
        funkcije.pubGodina = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

        // A stored user without a stored warehouse gets partner and warehouse reloaded from the
        // korisnici table.
        if(funkcije.pubKorisnikSkladiste ==0)
        {
            if(!funkcije.pubKorisnik.matches(""))
                ucitajKorisnika();
        }

        // Sets the title to the user's full name, if one is found.
        odrediImeKorisnika();


        // Update baze ....
        UpdateBaze upbaza = new UpdateBaze();
        // The database is updated before ucitajParametre reads the parametri row.
        upbaza.AzurirajBazu(MainActivity.this);

        // Ucitaj podatke o poduzecu/oj i organizacija
        ucitajParametre();

        // Creates the working directory under the external storage root; the boolean result is not
        // checked here.
        kreirajGlavniDirektorij(funkcije.radniDir);

        btnOdjava = (Button) findViewById(R.id.btnOdjava);
        btnOdjava.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logout clears the user in memory and in preferences, then closes the activity;
                // commit writes synchronously before finish.
                funkcije.pubKorisnik = "";
                SharedPreferences settings = MainActivity.this.getSharedPreferences("NPlusCaffeBar", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("ActivKor", funkcije.pubKorisnik);
                editor.commit();
                MainActivity.this.finish();
            }
        });

        btnStolovi = (Button) findViewById(R.id.btnStolovi);
        btnStolovi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent;
                intent = new Intent(MainActivity.this, Stolovi.class);
                // REORDER_TO_FRONT brings an existing Stolovi instance forward instead of stacking
                // a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // With no active user the login dialog opens on every resume; a successful login sets
        // pubKorisnik, which stops the repeats.
        if(funkcije.pubKorisnik.matches(""))
        {
            logiran = false;
            logiranjeKorisnika();
        }

        InternetChecker.isNetworkAvaliable(this);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_nadisk)
        {
            // Returning true marks the menu item as handled.
            kopirajNaSDkarticu();
            return true;
        }
        else if(id == R.id.action_namail)
            kopirajNaEmail();
        else if (id == R.id.action_setings)
        {
            logPostavke();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // ********************** SYNC *****************************************
    private void StartSyncToNetis()
    {

        // The sync service starts only when InternetChecker reports a connection; otherwise
        // nothing happens.
        if(InternetChecker.isNetworkAvaliable(this))
        {
            Intent intent = new Intent(this,SyncIntentService.class);
            SyncMessageHandler handlersync = new SyncMessageHandler(this);
            // The Messenger wraps a handler built with this activity as its AppReceiver and
            // travels to the service in the "handler" extra.
            Messenger messenger = new Messenger(handlersync);
            intent.putExtra("handler",messenger);
            intent.setAction(SyncIntentService.ACTION_SYNC_ALL);
            startService(intent);
        }

    }

    @Override
    public void onReceiveResult(Message message)
    {
        // Shows the text of the message object as a short toast.
        Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
    }

    // ********************  PARAMETRI I OSTALI PODACI **********************

    private void ucitajParametre()
    {
        DatabaseHelper dbHelper = new DatabaseHelper(this);

        try
        {
            // Parameters live in a single row with id 1.
            Cursor cur = dbHelper.VratiPodatkeRaw("SELECT * FROM parametri WHERE id = 1");
            if (cur != null)
            {
                // If the row is missing, the following get calls throw, and the catch shows the
                // message as a toast.
                cur.moveToFirst();
                funkcije.pubPoduzece = cur.getInt(cur.getColumnIndexOrThrow("poduzece"));
                funkcije.pubOJ = cur.getInt(cur.getColumnIndexOrThrow("oj"));
                funkcije.pubWebServerPrijenos = cur.getString(cur.getColumnIndexOrThrow("webserver"));

                // The warehouse defaults to 1 and is replaced by skl_nar_dobav when non-empty,
                // e.g. "3" gives 3; non-numeric text throws and is caught below.
                funkcije.pubSkladiste = 1;

                String skl = funkcije.ReplaceStringNull(cur.getString(cur.getColumnIndexOrThrow("skl_nar_dobav")));
                if(!TextUtils.isEmpty(skl))
                    funkcije.pubSkladiste =  Integer.parseInt(skl);

                funkcije.pubAparatId = funkcije.ReplaceStringNull(cur.getString(cur.getColumnIndexOrThrow("aparat_id")));
                int registriran = cur.getInt(cur.getColumnIndexOrThrow("reg_aparat"));
                // An unregistered device only gets a warning; loading continues.
                if(registriran !=1)
                    Toast.makeText(MainActivity.this, "Uređaj je neregistiran. Registrirajte ga na postavkama programa.", Toast.LENGTH_SHORT).show();

                // Postavke ...
                funkcije.pubPostavke = new Postavke();
                // The skl_primke column holds Postavke as JSON; null or blank keeps the default
                // Postavke created above.
                String ostalo = cur.getString(cur.getColumnIndexOrThrow("skl_primke"));
                if(ostalo != null && !ostalo.equals(""))
                {
                    Gson gs = new Gson();
                    funkcije.pubPostavke = gs.fromJson(ostalo, Postavke.class);
                }


            }
            cur.close();

        }
        catch(Exception ex)
        {
            Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally
        {
            // The helper is closed on success and on failure.
            dbHelper.close();
        }
    }


    private void ucitajKorisnika()
    {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        try
        {
            // Single quotes in the user name are doubled for the SQL literal, e.g. a'b becomes
            // 'a''b'.
            Cursor cur = dbHelper.VratiPodatkeRaw("SELECT * FROM korisnici WHERE korisnik = '" + funkcije.pubKorisnik.replace("'", "''") + "'");
            if (cur != null)
            {
                // With no matching row the get calls throw, and the catch shows a toast.
                cur.moveToFirst();
                funkcije.pubKorisnikPartner = cur.getInt(cur.getColumnIndexOrThrow("partner"));
                funkcije.pubKorisnikSkladiste = cur.getInt(cur.getColumnIndexOrThrow("skladiste"));
            }
            cur.close();
        }
        catch(Exception ex)
        {
            Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        finally
        {
            dbHelper.close();
        }
    }


    private void logiranjeKorisnika()
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.login_kor);
        dialog.setTitle("Prijava korisnika");
        // Touching outside cannot dismiss the dialog; only a correct password or Back ends it.
        dialog.setCanceledOnTouchOutside(false);

        final TextView lozinka = (TextView) dialog.findViewById(R.id.logLozinka);

        final Button bPrijava = (Button) dialog.findViewById(R.id.btnPrijava);
        bPrijava.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A correct password closes the dialog; a wrong one clears the field and shows a
                // toast.
                if(dobraLozinka(lozinka.getText().toString()))
                {

                    dialog.dismiss();

                }
                else
                {
                    lozinka.setText("");
                    Toast.makeText(context, "Kriva lozinka", Toast.LENGTH_LONG).show();
                }
            }

        });

        dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
            {
                // Povratak iz prijave zatvara aplikaciju
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    finish();
                    // Back finishes the activity; false leaves the key event unconsumed.
                    return false;
                }
                return false;
            }
        });

        // Keeps the soft keyboard visible for password entry.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }


    private boolean dobraLozinka(String zaLoz)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // The typed password is hashed, and users are matched by hash only, so the first row whose
        // lozinka equals it becomes the active user.
        String zaLozCript = funkcije.hashLozinke(zaLoz);

        boolean vrati = false;
        Cursor cur = dbHelper.VratiPodatke("korisnici", new String[]{ "id", "korisnik","partner","skladiste","imeprezime"}, "lozinka = ?",new String[]{ zaLozCript},"", "","");
        if(cur.getCount()>0)
        {

            cur.moveToFirst();
            funkcije.pubKorisnik = cur.getString(cur.getColumnIndexOrThrow("korisnik"));
            funkcije.pubKorisnikPartner = cur.getInt(cur.getColumnIndexOrThrow("partner"));
            funkcije.pubKorisnikSkladiste = cur.getInt(cur.getColumnIndexOrThrow("skladiste"));

            SharedPreferences settings = this.getSharedPreferences("NPlusCaffeBar", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Only the user name is persisted; partner and warehouse stay in memory and are
            // reloaded on the next start when the stored warehouse is 0.
            editor.putString("ActivKor", funkcije.pubKorisnik);
            editor.commit();

            vrati = true;
            // Updates the title to the newly logged-in user's full name.
            odrediImeKorisnika();
        }
        cur.close();
        dbHelper.close();

        return vrati;

    }


    private void odrediImeKorisnika()
    {
        if(!funkcije.pubKorisnik.matches(""))
        {
            DatabaseHelper dbHelper = new DatabaseHelper(this);

            // Same quote doubling as in ucitajKorisnika.
            String nazivkorisnik = dbHelper.VratiKljucString("SELECT imeprezime FROM korisnici WHERE korisnik = '" + funkcije.pubKorisnik.replace("'", "''") + "' ");
            dbHelper.close();
            // The title changes only when a non-empty full name comes back.
            if (!TextUtils.isEmpty(nazivkorisnik))
                setTitle(nazivkorisnik);
        }
    }

    /**
     * Requests both read and write storage permissions when write is not granted; the request is
     * asynchronous, so callers continue without waiting for the answer.
     */
    public static void verifyStoragePermissions(Activity activity)
    {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Verify if we have system alert permission
     */
    public void verifySystemAlertPermissions()
    {
        // The flag is cleared first and set true only when overlays are already allowed; otherwise
        // the settings screen opens and onActivityResult rechecks.
        funkcije.pubDozvoljeniSystemAlert = false;
        if (!Settings.canDrawOverlays(this))
        {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_SYSTEM_ALERT_WINDOW);
        }
        else
            funkcije.pubDozvoljeniSystemAlert = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SYSTEM_ALERT_WINDOW)
        {
            // After the overlay settings screen returns, the flag is recomputed.
            KontrolaPristupaSystemAlert();
        }
    }

    private void KontrolaPristupaSystemAlert()
    {
        funkcije.pubDozvoljeniSystemAlert = false;
        // canDrawOverlays exists from API 23; on older versions the flag stays false.
        if(funkcije.getAndroidVersion()>=23)
        {
            if (Settings.canDrawOverlays(this))
                funkcije.pubDozvoljeniSystemAlert = true;
        }
    }

    private void kopirajNaSDkarticu()
    {
        // Permission is requested, but the copy proceeds at once, before any answer arrives.
        verifyStoragePermissions(this);
        try
        {
            File sd = new File(Environment.getExternalStorageDirectory(), funkcije.radniDir);
            boolean mExternalStorageAvailable = false;
            String state = Environment.getExternalStorageState();

            // Only MEDIA_MOUNTED allows the copy; read-only and other states show their own toast.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageAvailable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                Toast.makeText(context, "SDcard readonly", Toast.LENGTH_SHORT).show();
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                Toast.makeText(context, "SDcard state: "+ state, Toast.LENGTH_SHORT).show();
            }

            if (mExternalStorageAvailable)
            {
                // A fixed file name, so each copy overwrites the previous one.
                String backupDBPath = "bazaCaffeBar_bcp.db";
                File currentDB = getDatabasePath(DatabaseHelper.dbName);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists())
                {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Copies src.size() bytes starting at position 0, which is the whole database
                    // file.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                    Toast.makeText(context, "Podaci su uspješno kopirani na SD karticu!", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(context, "Nema baze podataka za kopiranje!", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(context, "SD kartica NIJE dostupna za kopiranje!", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Toast.makeText(context, "Greška kod kopiranja: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void kopirajNaEmail()
    {
        // Attaches the file at the same path kopirajNaSDkarticu writes, without checking that it
        // exists.
        File root = new File(Environment.getExternalStorageDirectory(), funkcije.radniDir);
        String fileName = "bazaCaffeBar_bcp.db";

        File attachment = new File(root, fileName);

        // Timestamp for the message body in day.month.year hour:minute:second form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date now = new Date();


        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");
        String to[] = {"podrska@tvrtka.example"};

        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Zaštita podataka");


        emailIntent.putExtra(Intent.EXTRA_TEXT, "Zaštita podataka na dan " + dateFormat.format(now));
        // The backup is attached as a file Uri.
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        startActivity(Intent.createChooser(emailIntent, "Slanje e-mail..."));
    }

    /**
     * Provjeri ili kreiraj direktorij aplikacije
     */
    public static boolean kreirajGlavniDirektorij(String path)
    {
        // True when the directory already exists or mkdirs succeeds; false when mkdirs fails or
        // throws.
        boolean ret = true;
        File file = new File(Environment.getExternalStorageDirectory(), path);

        try
        {
            if (!file.exists())
            {
                if (!file.mkdirs())
                    ret = false;
            }
        }
        catch (Exception e)
        {
            ret = false;
        }

        return ret;
    }

    private void CalculateGridColumnsCount()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        int columnCnt = 2;
        // Integer division by 310 pixels per column, e.g. width 1000 gives 3, 500 gives 1 and
        // stays at the minimum of 2, and 2200 gives 7, which is capped to 6.
        int calcColCnt = (int)Math.floor(width / 310);
        if(calcColCnt > columnCnt)
            columnCnt = calcColCnt;

        // MAKSIMUM 6 IKONA U REDU
        if(columnCnt >6)
            columnCnt = 6;

        GridLayout gridLayout = (GridLayout) findViewById(R.id.mainGrid);
        gridLayout.setColumnCount(columnCnt);
    }

    private void logPostavke()
    {
        // Opens the Parametri settings screen.
        Intent intent = new Intent(context, Parametri.class);
        startActivity(intent);
    }


    private void prilagodiOrijentacijuActvity()
    {

        isTabletLayer = (getResources().getBoolean(R.bool.twoPaneMode));

        // A two-pane layout follows the sensor in landscape only, and other layouts in portrait
        // only.
        if(isTabletLayer)
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

}

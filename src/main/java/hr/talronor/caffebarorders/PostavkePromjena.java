/*
 * Settings screen behind a PIN dialog. After login it loads row 1 of the parametri table into the
 * fields, saves edits back to that row and to the shared values in funkcije, and talks to the
 * server on background threads. Saving starts device registration (#REG) when reg_aparat is not 1.
 * A reply equal to the device id marks the device registered and goes straight on to fetching
 * server options (#PARAM_UG). Both requests share rez and rezultatStatus, which the one handler
 * reads on the main thread to tell a registration answer from an options JSON.
 */
package hr.talronor.caffebarorders;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import hr.talronor.caffebarorders.klase.Postavke;
import hr.talronor.caffebarorders.klase.RezultatJson;

import java.util.UUID;

public class PostavkePromjena extends AppCompatActivity {
    /**
     * Read from the twoPaneMode resource; true locks the screen to landscape, false to portrait.
     */
    private boolean isTabletLayer;

    /**
     * Progress dialog of the request in flight; it is shown before the worker thread starts, so
     * the handler can always dismiss it.
     */
    private static ProgressDialog dialog;
    /**
     * Created in onCreate; each worker thread posts an empty message here so the reply is handled
     * on the main thread.
     */
    private static Handler handler;
    EditText paramServer, paramPOD, paramOJ, paramSkladiste;
    EditText paramRasponStolova;
    TextView  txtAparatId, txtNeregistriran;
    Button zapis;
    /**
     * Device id read from aparat_id; when empty, a random UUID is generated, but it is only stored
     * once zapisPodataka writes the row.
     */
    String tmpAparatId = "";
    /**
     * Copy of reg_aparat: 1 skips registration on save and makes every resume after login fetch
     * server options.
     */
    int registriran=0;
    /**
     * Raw server reply, written by the worker thread before it posts to the handler, which then
     * reads it.
     */
    String rez="";
    int rezultatStatus = 0; // 0 - reg ur, 1 - preuzimanje opcija
    /**
     * Last options JSON from param_server; empty means none stored yet, which triggers the
     * reminder toast after the first fetch.
     */
    String sveOpcije = "";
    /**
     * Stays false until the correct PIN is entered, so each resume asks for the PIN again.
     */
    boolean logiranAdmin=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before the layout is inflated.
        prilagodiOrijentacijuActvity();
        setContentView(R.layout.activity_postavke_promjena);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // handler
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With rezultatStatus 1 the reply is options JSON. Otherwise it is a registration
                // reply, which counts as success only when it equals funkcije.pubAparatId. An
                // empty reply or any other text, such as the "#err" that RequestServer returns on
                // failure, only shows a toast and leaves reg_aparat unchanged.
                dialog.dismiss();
                if(rezultatStatus==1) ZapisParametaraServer(rez); else
                if (rez.equals("")) {
                    Toast.makeText(PostavkePromjena.this, "Uređaj NIJE registriran na serveru. Provjerite IP adresu servera i port te ponovo zapišite!", Toast.LENGTH_SHORT).show();
                } else if (rez.equals(funkcije.pubAparatId)) {
                    PotvrdiRegistraciju();
                } else {
                    Toast.makeText(PostavkePromjena.this, "Uređaj NIJE registriran na serveru. Provjerite IP adresu servera, port i ponovo zapišite podatke!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // elementi
        paramServer = (EditText) findViewById(R.id.paramServer);
        paramPOD = (EditText) findViewById(R.id.paramPod);
        paramOJ = (EditText) findViewById(R.id.paramOJ);
        paramSkladiste = (EditText) findViewById(R.id.paramSkladiste);

        txtAparatId = (TextView) findViewById(R.id.pAparatUID);
        txtNeregistriran = (TextView) findViewById(R.id.pNeregistiranUredjaj);
        paramRasponStolova = (EditText) findViewById(R.id.paramRasponStolova);

        // zapis
        zapis = (Button) findViewById(R.id.zapisParam);
        zapis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zapisPodataka();
            }
        });
        // ikona [details layer]
        if (funkcije.getAndroidVersion() >= 23) zapis.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_white_24dp, 0, 0, 0);
    }

    // onresume
    @Override
    public void onResume(){
        super.onResume();
        // Before the PIN is accepted, resume opens the login dialog instead of loading data; a
        // correct PIN then calls nastaviOnResume itself.
        if(!logiranAdmin){
            logPostavke();
        } else{
            nastaviOnResume();
        }
    }

    void nastaviOnResume(){
        defaultVrijednostiParametara();
        ucitajPodatake();

        // Registered devices refresh their server options on every resume after login.
        if(registriran==1) DohvacanjeParametaraServer();
    }

    void ucitajPodatake(){
        sveOpcije = "";

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            // Only row id=1 is used for all settings.
            Cursor cur = dbHelper.VratiPodatkeRaw("SELECT * FROM parametri WHERE id=1");

            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();

                paramPOD.setText(cur.getString(cur.getColumnIndexOrThrow("poduzece")));
                paramOJ.setText(cur.getString(cur.getColumnIndexOrThrow("oj")));
                paramServer.setText(cur.getString(cur.getColumnIndexOrThrow("webserver")));
                paramSkladiste.setText(cur.getString(cur.getColumnIndexOrThrow("skl_nar_dobav")));
                tmpAparatId = funkcije.ReplaceStringNull(cur.getString(cur.getColumnIndexOrThrow("aparat_id")));
                registriran = cur.getInt(cur.getColumnIndexOrThrow("reg_aparat"));
                String ostalo = cur.getString(cur.getColumnIndexOrThrow("skl_primke"));
                sveOpcije = cur.getString(cur.getColumnIndexOrThrow("param_server"));
                cur.close();

                // automatsko generiranje aparat ud
                if (tmpAparatId.equals("")) { tmpAparatId= UUID.randomUUID().toString();funkcije.pubAparatId=tmpAparatId; }
                // obavijest
                if (registriran == 1) { txtNeregistriran.setVisibility(View.GONE); }
                txtAparatId.setText(tmpAparatId);

                // parametri
                funkcije.pubPostavke = new Postavke();
                // skl_primke holds the Postavke JSON. When it is empty, pubPostavke stays a fresh
                // Postavke and the stored options are not applied either, because that step is
                // nested here.
                if (ostalo != null && !ostalo.equals("")) {
                    Gson gs = new Gson();
                    funkcije.pubPostavke = gs.fromJson(ostalo, Postavke.class);

                    // defaultne vrijednosti parametara
                    defaultVrijednostiParametara();

                    // postavljanje vrijednosti parametara
                    if (!TextUtils.isEmpty(sveOpcije)){
                        Gson gson = new Gson();
                        RezultatJson rezultatJson = gson.fromJson(sveOpcije, RezultatJson.class);

                        for (String op: rezultatJson.getAkcijaOk()) {
                            postavljanjeParametara(op);
                        }
                    }
                    // postavljanje ostalih postojećih param
                    if (paramRasponStolova.getVisibility()==View.VISIBLE) paramRasponStolova.setText(funkcije.pubPostavke.getRasponStolova());
                }
            } else if (cur != null) cur.close();

        } catch (Exception ex) {
            Toast.makeText(this, "ERROR: " + ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }
    }

    // zapis podataka
    void zapisPodataka(){
        // aparat UD
        if(tmpAparatId.equals("")) { tmpAparatId= UUID.randomUUID().toString();funkcije.pubAparatId=tmpAparatId; }
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // Always 0, so tipunosa is written as "0".
        int valSwitch=0;

        // parametri
        funkcije.pubPostavke=new Postavke();
        // Postavke is rebuilt from scratch, so only the table range goes into skl_primke.
        funkcije.pubPostavke.setRasponStolova(paramRasponStolova.getText().toString());
        Gson gs = new Gson();
        String postavkeJson = gs.toJson(funkcije.pubPostavke);

        int skladiste=0;
        try
        {
            // An empty or non-numeric warehouse stops the save before anything is written, for
            // example "" or "A1".
            skladiste=Integer.parseInt(paramSkladiste.getText().toString());
        }
        catch(Exception exs)
        {
            Toast.makeText(this, "Upišite izlazno skladište za stolove.", Toast.LENGTH_LONG).show();
            return;
        }
        // The company and unit fields are stored as raw text. If they are not numeric,
        // Integer.valueOf below throws after this write, the catch shows the error, and
        // registration is not attempted.
        dbHelper.UpdatePodatke("parametri", new String[]{"poduzece", "oj", "tipunosa",
                        "webserver", "skl_nar_dobav", "aparat_id", "skl_primke"},
                new String[]{paramPOD.getText().toString(), paramOJ.getText().toString(), String.valueOf(valSwitch),
                        paramServer.getText().toString(), String.valueOf(skladiste), tmpAparatId, postavkeJson}, "id=?", new String[]{"1"});
        dbHelper.close();

        try {
            funkcije.pubPoduzece = Integer.valueOf(paramPOD.getText().toString());
            funkcije.pubOJ = Integer.valueOf(paramOJ.getText().toString());
            funkcije.pubWebServerPrijenos = paramServer.getText().toString();
            funkcije.pubSkladiste=skladiste;
            funkcije.pubAparatId=tmpAparatId;
            // registracija
            if(registriran!=1) RegistracijaAparata();
            else { Toast.makeText(PostavkePromjena.this, "Podaci su zapisani!", Toast.LENGTH_SHORT).show(); }
        } catch(Exception ex){
            Toast.makeText(this, "ERROR: " + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // default postavke parametara
    private void defaultVrijednostiParametara() {
    }

    // postavljanje vrijednosti parametara
    private void postavljanjeParametara(String paramName) {
    }

    private void DohvacanjeParametaraServer() {
        // Without a network the screen closes, because it cannot refresh options.
        if (!InternetChecker.isNetworkAvaliable(this)) {
            Toast.makeText(this, "NEMA KONEKCIJE PREMA INTERNETU.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // default vrijednosti parametara
        defaultVrijednostiParametara();

        rez = "";
        rezultatStatus = 1; // ucitavanje parametara iz baze sa servera - vidi ZapisParametaraServer

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RequestServer rserv = new RequestServer();
                // Runs off the main thread; rez must be set before the message is sent, because
                // the handler reads it.
                rez = rserv.posaljiZahtjevUgostiteljstvo("#PARAM_UG", funkcije.pubAparatId);

                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(this, "Postavke", "Dohvaćanje postavki ...");
        // Cancel only hides the dialog; the thread keeps running, and its reply is still processed
        // by the handler.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Thread mythread = new Thread(runnable); // make runnable in thread
        mythread.start(); // start thread
    }

    // zapis opcija preuzetih sa servera
    private void ZapisParametaraServer(String json) {
        // Only replies starting with [ or { are parsed; "#err" or an empty reply goes to the
        // format error toast.
        if (!json.equals("") && (json.startsWith("[") || json.startsWith("{"))) {

            DatabaseHelper dbHelper = new DatabaseHelper(this);
            try {
                Gson gson = new Gson();
                RezultatJson rezultatJson = gson.fromJson(json, RezultatJson.class);

                // uspjesanZapis 1 means success: each action is applied and the raw JSON is stored
                // in param_server for the next load.
                if (rezultatJson.getUspjesanZapis() == 1) {
                    for (String op : rezultatJson.getAkcijaOk()) {
                        postavljanjeParametara(op);
                    }
                    dbHelper.UpdatePodatke("parametri", new String[]{"param_server"}, new String[]{json}, "id=?", new String[]{"1"});

                    // An empty sveOpcije means this is the first set of options, so the user is
                    // asked to save them.
                    if (TextUtils.isEmpty(sveOpcije)) { Toast.makeText(this, "Potreban zapis odabranih opcija.", Toast.LENGTH_SHORT).show(); }
                    sveOpcije = json;  // za sljedece citanje

                } else {
                    Toast.makeText(this, "Problem kod preuzimanja opcija sa servera.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this,"ERROR: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            dbHelper.close();
        } else {
            Toast.makeText(this, "GREŠKA KOD PRIJENOSA PODATAKA. Neispravan format.", Toast.LENGTH_SHORT).show();
        }

        // ucitavanje opcija
        ucitajPodatake();
    }

    private void RegistracijaAparata() {
        // Unlike the options fetch, a missing network only shows a toast and keeps the screen
        // open.
        if (!InternetChecker.isNetworkAvaliable(this)) {
            Toast.makeText(this, "Nema konkecije prema Internetu.", Toast.LENGTH_SHORT).show();
            return;
        }

        rez = "";
        // Routes the reply in the handler to the registration branch.
        rezultatStatus = 0; // registracija aparata

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevWS("#REG", funkcije.pubAparatId);

                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(this, "Registracija", "Registracija uređaja na serveru ...");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Thread mythread = new Thread(runnable); // make runnable in thread
        mythread.start(); // start thread
    }

    private void PotvrdiRegistraciju() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        try {
            // The flag is written to the database before the in-memory state and the label change;
            // options are fetched right after.
            dbHelper.IzvrsiUpitNoRet("UPDATE parametri SET reg_aparat=1 WHERE id=1 ");
            registriran = 1;
            txtNeregistriran.setVisibility(View.GONE);
            Toast.makeText(this, "Uređaj je uspješno registriran.", Toast.LENGTH_SHORT).show();

            DohvacanjeParametaraServer();

        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        } finally {
            dbHelper.close();
        }
    }



    private void logPostavke() {
        // Local dialog used only for login; it is separate from the static progress dialog.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.login_kor);
        dialog.setTitle("Prijava - postavke");
        dialog.setCanceledOnTouchOutside(false);
        final TextView lozinka = (TextView) dialog.findViewById(R.id.logLozinka);


        Button bPrijava = (Button) dialog.findViewById(R.id.btnPrijava);
        bPrijava.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // logiranAdmin is set before dismiss, so the dismiss listener does not close the
                // activity.
                if (lozinka.getText().toString().equals("3664")) {
                    logiranAdmin = true;
                    nastaviOnResume();
                    dialog.dismiss();
                } else {
                    // A wrong PIN clears the field and leaves the dialog open.
                    lozinka.setText("");
                    Toast.makeText(PostavkePromjena.this, "Krivi pin", Toast.LENGTH_LONG).show();
                }
            }
        });

        // back button
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back dismisses the dialog, and because logiranAdmin is still false the dismiss
                // listener finishes the activity; returning false lets the event go on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // Any dismiss without a correct PIN closes the settings screen.
                if (!logiranAdmin)
                    finish();
            }
        });

        // The keyboard is forced open so the PIN can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // show it
        dialog.show();
    }


    // orijentacija screen-a
    private void prilagodiOrijentacijuActvity() {
        isTabletLayer = getResources().getBoolean(R.bool.twoPaneMode);
        if (isTabletLayer) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

}

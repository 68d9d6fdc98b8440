/*
 * Downloads reference data from a server into the device's local SQLite tables, one loader per
 * button. Each loader shows a progress dialog, runs a RequestServer call on a new thread, and
 * stores the reply in the static field rez. It then posts an empty message to the static handler,
 * which runs on the main thread, closes the dialog and acts on the prefix of rez. Plain-text
 * replies (skladišta, korisnici, poduzeća, organizacijske jedinice) are parsed and written by the
 * handler on the main thread. JSON replies are parsed and written on the worker thread and turned
 * into a "#RAD" status text before the message is sent, so the handler only shows that text.
 * dialog, handler and rez are shared by all loaders, and each loader overwrites them.
 */
package hr.talronor.caffebarorders;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import hr.talronor.caffebarorders.content.ArtikliContent;
import hr.talronor.caffebarorders.content.GrupaContent;
import hr.talronor.caffebarorders.content.LokacijaContent;
import hr.talronor.caffebarorders.content.OstaleSifreContent;
import hr.talronor.caffebarorders.content.RaznoContent;
import hr.talronor.caffebarorders.klase.Artikl;
import hr.talronor.caffebarorders.klase.Grupa;
import hr.talronor.caffebarorders.klase.JednostavnaSifra;
import hr.talronor.caffebarorders.klase.Lokacija;
import hr.talronor.caffebarorders.klase.RaznoRed;
import hr.talronor.caffebarorders.klase.SifarniciPrijenos;
import hr.talronor.caffebarorders.klase.Stol;
import hr.talronor.caffebarorders.klase.WmZahtjev;

import java.util.ArrayList;

/**
 * Holds the buttons of the transfer screen; only the buttons found in onCreate are wired to
 * loaders.
 */
public class PrijenosCServer extends AppCompatActivity {
    /**
     * Each loader assigns the dialog before it starts its worker thread, so it is set whenever the
     * handler's handleMessage calls dismiss on it. Static, like handler and rez, so every loader
     * and every instance of the screen share the same reference.
     */
    private static ProgressDialog dialog;
    /**
     * Stays null until onCreate runs. Worker threads call sendEmptyMessage on whatever handler is
     * stored when they finish, so a screen recreated during a download receives the result in its
     * own handler.
     */
    private static Handler handler = null;
    Button bPrimiArt;
    Button bPreuzmiPoduzeca;
    Button bPreuzmiOrgJed;
    Button bDownloadSkladista;
    Button btnLoadStolovi;
    Button bPrimiLokacije;
    Button bPrimiKorisnike;
    Button bZapServer;
    Button bSaljiRac;
    TextView lblKasa;
    Button bPreuzmiJedSif;
    Button btnLoadGrupe;
    Button btnLoadNapomene;

    /**
     * Written by the worker thread just before it posts the empty message, and read by the handler
     * only after that message arrives. The JSON loaders use it twice: first for the raw response,
     * then for the "#RAD" status text that replaces it. Static like the handler, so a screen
     * recreated while a worker runs reads that worker's result.
     */
    static String rez;
    int ukupnoStavaka = 0;
    EditText txtWebServer;

    /**
     * Wires every download button to the same guard-then-load pattern and creates the handler that
     * finishes each download on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prijenos_cserver);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The no-argument Handler constructor binds to the looper of the current thread, which
        // here is the main thread. So handleMessage, and the zapisi* methods it calls for text
        // replies, run where Toasts and UI work are allowed. The prefixes are tested in order and
        // the first match wins. "#A#" and "#LOK#" only close the dialog. For example,
        // "#PODUZ#1;123;Name" reaches zapisiPoduzeca.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dismissing first means every reply, including failures and unknown text, closes
                // the progress dialog.
                dialog.dismiss();
                // A bare "#" reply is reported as no connection to the server rather than as an
                // unknown reply.
                if (rez=="#") {
                    Toast.makeText(PrijenosCServer.this, "NEMA konkecija prema serveru. Provjerite IP adresu i port!", Toast.LENGTH_LONG).show();
                } else if(rez.startsWith("#A#")){
                    //nema akcije
                }else if(rez.startsWith("#Z1#")){
                    //podaci uspjesno preneseni
                    Toast.makeText(PrijenosCServer.this, "Podaci su uspješno prebačeni na server.", Toast.LENGTH_LONG).show();
                } else if(rez.startsWith("#err")){
                    //problem kod zapisa
                    Toast.makeText(PrijenosCServer.this, "Problem kod zapisa podataka: "+ rez, Toast.LENGTH_LONG).show();
                }else if (rez.startsWith("#K#")) {
                    //zapis korisnika na tableti
                    zapisiKorisnike();
                } else if (rez.startsWith("#SKLAD#")) {
                    //zapis skladista na tableti
                    zapisiSkladista();
                } else if (rez.startsWith("#LOK#")) {
                    //nema akcije
                } else if (rez.startsWith("#PODUZ#")) {
                    //zapis poduzeca na tableti
                    zapisiPoduzeca();
                } else if (rez.startsWith("#OJEDIN#")) {
                    //zapis organizacijskih jedinica na tableti
                    zapisiOjedinice();
                } else if (rez.startsWith("#OK")) {
                    //provjera konekcije
                    Toast.makeText(PrijenosCServer.this, "Uspješno spajanje!",
                            Toast.LENGTH_LONG).show();
                } else if (rez.startsWith("#RAD")) {
                    // Every JSON loader returns a "#RAD" status text, so all their results end
                    // here. For example, "#RADUspiješan prijenos Artikala." is shown as "Uspiješan
                    // prijenos Artikala.".
                    Toast.makeText(PrijenosCServer.this, rez.replace("#RAD", ""),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Anything without a known prefix falls through to here and is shown with the
                    // raw reply appended, which keeps unexpected server text visible.
                    Toast.makeText(PrijenosCServer.this, "Greška kod pokušaja slanja podataka! " + rez,
                            Toast.LENGTH_LONG).show();
                }
            }
        };


        // Every download button follows this shape: it compares the server name with "" and
        // returns with a short toast before any dialog or thread is created. Otherwise it starts
        // its loader.
        btnLoadNapomene = (Button) findViewById(R.id.btnLoadNapomene);
        btnLoadNapomene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajSRazno();
            }

        });

        btnLoadGrupe = (Button) findViewById(R.id.btnLoadGrupe);
        btnLoadGrupe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajGrupeArtikala();
            }
        });

        // The article download also sends the current warehouse as a filter; see
        // KreirajZahjevArtikli.
        bPrimiArt = (Button) findViewById(R.id.btnLoadArtikli);
        bPrimiArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajArtikle();
            }
        });

        bPreuzmiJedSif = (Button) findViewById(R.id.btnLoadJedSif);
        bPreuzmiJedSif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajJednostavneSifarnike();
            }
        });

        bPreuzmiPoduzeca = (Button) findViewById(R.id.btnLoadPoduzeca);
        bPreuzmiPoduzeca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajPoduzeca();
            }
        });

        bPreuzmiOrgJed = (Button) findViewById(R.id.btnLoadOrgjedinice);
        bPreuzmiOrgJed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajOjedinice();
            }
        });

        bDownloadSkladista = (Button) findViewById(R.id.btnLoadSkladista);
        bDownloadSkladista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajSkladista();
            }
        });

        bPrimiLokacije = (Button) findViewById(R.id.btnLoadLokacija);
        bPrimiLokacije.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajLokacijeUgostiteljstvo();
            }
        });

        bPrimiKorisnike = (Button) findViewById(R.id.btnLoadKorisnika);
        bPrimiKorisnike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajKorisnike();
            }
        });

        btnLoadStolovi = (Button) findViewById(R.id.btnLoadStolovi);
        btnLoadStolovi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funkcije.pubWebServerPrijenos == "") {
                    Toast.makeText(PrijenosCServer.this, "Upišite ime web servera.", Toast.LENGTH_SHORT).show();
                    return;
                }
                ucitajStoloveUgostiteljstvo();
            }
        });

        // Only a warning: the buttons stay active and a download started without a network ends
        // with whatever reply RequestServer returns.
        if (!InternetChecker.isNetworkAvaliable(this)) {
            Toast.makeText(this, "NEMA VEZE S INTERNETOM. POVEŽITE SE NA WIFI ILI MOBILNE PODATKE.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog of a worker still running goes with this window; the handler then
        // dismisses a dialog that is already closed.
        if (dialog != null) dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated here.
        return true;
    }

    /**
     * Uses the text protocol: the worker stores the raw reply, and the handler sends a reply
     * beginning "#SKLAD#" to zapisiSkladista on the main thread. The request tag "#SKLAD" differs
     * from that reply prefix by the trailing '#'.
     */
    private void ucitajSkladista() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevWS("#SKLAD", "");
                handler.sendEmptyMessage(0);
            }
        };
        // The dialog is shown before the thread starts, so it exists by the time the handler
        // dismisses it.
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje skladišta sa servera ...");
        dialog.setCanceledOnTouchOutside(false);

        new Thread(runnable).start();
    }

    /**
     * Replaces the skladista table with rows parsed from the reply. Rows are separated by '|' and
     * fields by ';', in the order poduzece, org_jedinica, vrsta, naziv, oznaka, adresa, mjesto,
     * skladiste. That order differs from the column list used for the insert. For example,
     * "1;2;M;Main;MS;Street 1;City;5" stores skladiste 5, vrsta M and naziv Main.
     */
    private void zapisiSkladista() {
        //zapis skladista na tableti
        String rez1 = rez.replace("#SKLAD#", "");
        // An empty remainder leaves the existing table untouched and only shows "Nema skladišta!".
        if (!rez1.isEmpty()) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            // The table is cleared before any row is parsed. If a later row throws, the table
            // keeps only the rows written before it.
            dbHelper.IzvrsiUpitNoRet("DELETE FROM skladista; ");
            // String.split drops trailing empty strings, so a remainder made only of '¤'
            // characters, such as "¤¤", gives an empty array; the length check below then skips
            // the loop.
            String[] mat_gl = rez1.split("\\¤");
            String poduzece;
            String org_jedinica;
            String skladiste;
            String sklad_naziv;
            String sklad_oznaka;
            String sklad_adresa;
            String sklad_mje;
            String sklad_vrsta;

            try {
                if (mat_gl.length > 0) { //ako ima podataka

                    // Only the section before the first '¤' is read, and any further sections are
                    // ignored.
                    String[] mat_gl1 = mat_gl[0].split("\\|");
                    String[] mat;
                    for (int i = 0; i < mat_gl1.length; i++) {
                        // Unlike TextUtils.split in zapisiKorisnike, String.split drops trailing
                        // empty fields. A row ending in an empty mjesto-skladiste pair like
                        // "1;2;M;Main;MS;Street 1;;" yields six entries, so mat[6] throws and the
                        // catch ends the loop.
                        mat = mat_gl1[i].split("\\;");
                        poduzece = mat[0];
                        org_jedinica = mat[1];
                        sklad_vrsta = mat[2];
                        sklad_naziv = mat[3];
                        sklad_oznaka = mat[4];
                        sklad_adresa = mat[5];
                        sklad_mje = mat[6];
                        skladiste = mat[7];

                        dbHelper.ZapisiPodatke("skladista",
                                new String[]{"poduzece", "org_jedinica", "skladiste", "naziv", "oznaka", "adresa", "mjesto", "vrsta"},
                                new String[]{poduzece, org_jedinica, skladiste, sklad_naziv, sklad_oznaka, sklad_adresa, sklad_mje, sklad_vrsta});
                    }
                }
                // Shown only when the loop did not throw.
                Toast.makeText(this, "Skladišta su prebačena!", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                // The exception text is the only feedback; rows already written before the failure
                // are not removed here.
                Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            } finally {
                // Runs on both the success and the exception path, so the helper is closed once
                // either way.
                dbHelper.close();
            }
        } else {
            Toast.makeText(this, "Nema skladišta!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same text pattern as ucitajSkladista; the request tag is "#KO" and the handler expects the
     * reply to begin with "#K#".
     */
    private void ucitajKorisnike() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                // posaljiZahtjevWS is called with an empty body; the tag alone selects the data.
                rez = rserv.posaljiZahtjevWS("#KO", "");
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje korisnika sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();

    }

    /**
     * Updates or inserts one user per '|' row, keyed by korisnik. Nothing is deleted first, so
     * users missing from the reply stay in the table. The fifth field is passed through
     * funkcije.hashLozinke on both the update and the insert path, so the table never receives it
     * unhashed from this method.
     */
    private void zapisiKorisnike() {
        //zapis korisnika na tableti
        String rez1 = rez.replace("#K#", "");
        if (!rez1.isEmpty()) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);

            // String.split drops trailing empty rows, so "a;…|b;…|" gives two rows. An empty row
            // in the middle, as in "a;…||b;…", becomes "", which TextUtils.split turns into an
            // empty array; mat[0] then throws.
            String[] mat_gl = rez1.split("\\|");
            String[] mat;
            try {
                for (int i = 0; i < mat_gl.length; i++) {
                    // TextUtils.split keeps trailing empty strings, unlike String.split. A row
                    // like "k1;Name;5;3;pw;1;" still yields seven fields, with mat[6] empty. A row
                    // with fewer than seven fields throws, and the catch below ends the whole
                    // loop without the success toast.
                    mat = TextUtils.split(mat_gl[i], ";");

                    // The key is quoted with sqlEscapeString because this query is built as text.
                    // The cursor's row count alone decides between UpdatePodatke and
                    // ZapisiPodatke.
                    Cursor curKorisnik = dbHelper.VratiPodatkeRaw("SELECT korisnik FROM korisnici WHERE korisnik=" + DatabaseUtils.sqlEscapeString(mat[0]));
                    if (curKorisnik.getCount() > 0) {
                        //ako je Update
                        dbHelper.UpdatePodatke("korisnici", new String[]{"imeprezime", "partner", "skladiste", "lozinka", "nivo", "OIB"},
                                new String[]{mat[1], mat[2], mat[3], funkcije.hashLozinke(mat[4]), mat[5], mat[6]
                    }, "korisnik=?", new String[]{String.valueOf(mat[0])});
                } else {
                        dbHelper.ZapisiPodatke("korisnici", new String[]{"korisnik", "imeprezime", "partner", "skladiste", "lozinka", "nivo", "OIB"},
                                new String[]{mat[0], mat[1], mat[2], mat[3], funkcije.hashLozinke(mat[4]), mat[5], mat[6]});
                    }
                    // Closed on each pass, before the next row opens a new cursor.
                    curKorisnik.close();
                }
                Toast.makeText(this, "Korisnici su prebačeni!", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            } finally {
                dbHelper.close();
            }
        } else {
            Toast.makeText(this, "Nema korisnika!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Text pattern again: the handler sends a reply beginning "#PODUZ#" to zapisiPoduzeca.
     */
    private void ucitajPoduzeca() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevWS("#PODUZ", "");
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje poduzeća sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Clears poduzece and writes all rows in one IzvrsiTransaction, so a row that cannot be parsed
     * leaves the table as it was.
     */
    private void zapisiPoduzeca() {
        //zapis poduzeca na tableti
        String rez1 = rez.replace("#PODUZ#", "");
        if (!rez1.isEmpty()) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            // Each '|' row must have at least three ';' fields: pod_id, oib and naziv.
            String[] mat_gl = rez1.split("\\|");
            String pod_id;
            String oib;
            String naziv;

            ArrayList<String> upiti=new ArrayList<String>();
            upiti.add("DELETE FROM poduzece; ");
            // Becomes false when a row throws or IzvrsiTransaction reports failure; that suppresses
            // the success toast in finally.
            boolean izv=true;

            try {
                String[] mat;
                for (int i = 0; i < mat_gl.length; i++) {
                    // A row with fewer than three fields throws on mat[2] before IzvrsiTransaction
                    // is reached, so none of the queued statements, including the DELETE, run.
                    mat = mat_gl[i].split("\\;");

                    pod_id = mat[0];
                    oib = mat[1];
                    naziv = mat[2];

                    // pod_id is quoted by sqlEscapeString, while oib and naziv are wrapped by hand
                    // with single quotes doubled. For example, naziv d'Or becomes 'd''Or'.
                    upiti.add("INSERT INTO poduzece(pod_id,oib, naziv) VALUES (" + DatabaseUtils.sqlEscapeString(pod_id) + "," + "'" + oib.replace("'", "''") + "','" + naziv.replace("'", "''") + "')");
                }

                if (upiti.size() > 0) {
                    Toast.makeText(this, "Zapis podataka je u tijeku. Pričekajte ...", Toast.LENGTH_SHORT).show();
                    // Its boolean result replaces the initial true, so a failed transaction both
                    // shows the database error toast and blocks the success toast in finally.
                    izv = dbHelper.IzvrsiTransaction(upiti);
                    if (izv == false)
                        Toast.makeText(this, "Greška kod zapisa podataka u bazu!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                izv = false;
                Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            } finally {
                dbHelper.close();
                // The success toast depends only on izv, which the catch and a failed transaction
                // both set to false.
                if (izv)
                    Toast.makeText(this, "Poduzeća su prebačena!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Nema podataka!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same text pattern; the handler sends a reply beginning "#OJEDIN#" to zapisiOjedinice.
     */
    private void ucitajOjedinice() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevWS("#OJEDIN", "");
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje poduzeća sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Same pattern as zapisiPoduzeca: the table is cleared and the parsed rows written in one
     * transaction. Each row needs at least three ';' fields.
     */
    private void zapisiOjedinice() {
        //zapis organizacijskih jedinica na tableti
        String rez1 = rez.replace("#OJEDIN#", "");
        if (!rez1.isEmpty()) {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            String[] mat_gl = rez1.split("\\|");
            String poduzece;
            String org_jedinica;
            String naziv;

            ArrayList<String> upiti=new ArrayList<String>();
            upiti.add("DELETE FROM orgjedinice; ");
            boolean izv=true;

            try {
                String[] mat;
                for (int i = 0; i < mat_gl.length; i++) {
                    mat = mat_gl[i].split("\\;");

                    poduzece = mat[0];
                    org_jedinica = mat[1];
                    naziv = mat[2];

                    // Both key fields go through sqlEscapeString and naziv is quoted by doubling
                    // single quotes, as in zapisiPoduzeca.
                    upiti.add("INSERT INTO orgjedinice(poduzece,org_jedinica, naziv) VALUES (" + DatabaseUtils.sqlEscapeString(poduzece) + "," + DatabaseUtils.sqlEscapeString(org_jedinica) + ",'" + naziv.replace("'", "''") + "')");
                }

                if (upiti.size() > 0) {
                    Toast.makeText(this, "Zapis podataka je u tijeku. Pričekajte ...", Toast.LENGTH_SHORT).show();
                    izv = dbHelper.IzvrsiTransaction(upiti);
                    if (izv == false)
                        Toast.makeText(this, "Greška kod zapisa podataka u bazu!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                izv = false;
                Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            } finally {
                dbHelper.close();
                if (izv)
                    Toast.makeText(this, "Organizacijske jedinice su prebačene!", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Nema podataka!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * JSON pattern: the worker sends the request and then parses and writes the reply on the same
     * thread. It overwrites rez with a "#RAD" status text before posting, so the handler only
     * shows a message.
     */
    private void ucitajJednostavneSifarnike() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                // The body is the JSON from KreirajZahjevJSif, built on the worker thread from the
                // session values in funkcije.
                rez = rserv.posaljiZahtjevWS("#JEDSIF", KreirajZahjevJSif());
                // Must run after the previous line has stored the raw reply in rez, because
                // zapisiJsonJednostavniSifarnici reads rez rather than taking a parameter.
                rez= zapisiJsonJednostavniSifarnici();
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje ostalih šifarnika sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Serialises a WmZahtjev holding the request code, user and device id with Gson. Any exception
     * yields "", which is then sent as the request body.
     */
    private String KreirajZahjevJSif()
    {
        try {
            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("JEDSIF");
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);

            Gson gson = new Gson();
            String jsonInString = gson.toJson(zahtjev);
            return jsonInString;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Rejects a response that is not text starting with '[' or '{' and returns the raw response
     * inside the message. Like the other JSON loaders, it clears ostali_sifarnici only after the
     * success flag passes.
     */
    private String zapisiJsonJednostavniSifarnici() {
        String jsonData = rez;

        // Opened before the format check, so each return path below closes it itself.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // For example, the no-connection reply "#" fails both startsWith tests and returns
        // "#RADNeispravan format podataka. #". The handler then shows that text instead of its
        // no-connection toast.
        if (jsonData == "" || (!jsonData.startsWith("[") && !jsonData.startsWith("{"))) {
            dbHelper.close();
            return "#RADNeispravan format podataka. " + rez;
        }

        try {
            Gson gson = new Gson();
            SifarniciPrijenos sifPrijenos = gson.fromJson(jsonData, SifarniciPrijenos.class);
            // uspjesno 1 continues to the write, 0 means no data, and any other value returns the
            // server's greska text.
            if (sifPrijenos.getUspjesno()!=1) {
                dbHelper.close();
                if(sifPrijenos.getUspjesno()==0)
                { return "#RADNema podataka za prijenos."; }
                else
                { return "#RADGreška kod zapisa ostalih šifarnika: " + sifPrijenos.getGreska(); }
            }

            // Runs only after the success flag passed, so a failed or empty reply keeps the old
            // rows. The inserts that follow are separate calls, so a failure midway leaves only
            // part of the new rows.
            dbHelper.IzvrsiUpitNoRet("DELETE FROM ostali_sifarnici ");

            for (JednostavnaSifra rd : sifPrijenos.getJednostavneSifre()) {
                dbHelper.ZapisiPodatke(
                        "ostali_sifarnici",
                        new String[]{ "ind","sifra","naziv","dodatno"},
                        new String[]{String.valueOf(rd.getInd()),String.valueOf(rd.getSifra()), rd.getNaziv(),rd.getDodatno()});
            }
            // Reached only when every row was written, since any exception jumps to the catch
            // first.
            OstaleSifreContent.setContext(this);

        } catch (Exception e) {
            dbHelper.close();
            return "#RADGreška: " + e.getMessage();
        }

        dbHelper.close();
        return "#RADUspiješan prijenos ostalih šifarnika.";
    }

    /**
     * JSON pattern like ucitajJednostavneSifarnike, but sent through posaljiZahtjevUgostiteljstvo
     * with tag "#UGOSTOLOVI".
     */
    private void ucitajStoloveUgostiteljstvo() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevUgostiteljstvo("#UGOSTOLOVI", KreirajZahjevStolovi());
                rez= zapisiJsonStolovi();
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje ostalih šifarnika sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Adds the current company and organisation unit to the request, so the server can limit the
     * tables to them.
     */
    private String KreirajZahjevStolovi()
    {
        try {
            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("UGOSTOLOVI");
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);

            Gson gson = new Gson();
            String jsonInString = gson.toJson(zahtjev);
            return jsonInString;
        } catch (Exception e) {
            return "";
        }
    }

    private String zapisiJsonStolovi() {
        String jsonData = rez;

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        if (jsonData == "" || (!jsonData.startsWith("[") && !jsonData.startsWith("{"))) {
            dbHelper.close();
            return "#RADNeispravan format podataka. " + rez;
        }

        try {
            Gson gson = new Gson();
            SifarniciPrijenos sifPrijenos = gson.fromJson(jsonData, SifarniciPrijenos.class);
            if (sifPrijenos.getUspjesno()!=1) {
                dbHelper.close();
                if(sifPrijenos.getUspjesno()==0)
                { return "#RADNema podataka za prijenos."; }
                 else
                { return "#RADGreška kod zapisa Stolova: " + sifPrijenos.getGreska(); }
            }
            // Cleared only after uspjesno is 1, so a refused reply keeps the existing tables.
            dbHelper.IzvrsiUpitNoRet("DELETE FROM stolovi ");

            for (Stol rd : sifPrijenos.getStolovi()) {
                dbHelper.ZapisiPodatke(
                        "stolovi",
                        new String[]{"id","naziv", "poduzece", "org_jedinica","stol","aktivan","lokacija_id"},
                        new String[]{String.valueOf(rd.getKljuc()), rd.getNaziv(), String.valueOf(rd.getPoduzece()), String.valueOf(rd.getOrg_jedinica()), String.valueOf(rd.getStol()) ,rd.getAktivan()?"1":"0",String.valueOf(rd.getLokacijaId())});
            }

        } catch (Exception e) {
            dbHelper.close();
            return "#RADGreška: " + e.getMessage();
        }

        dbHelper.close();
        return "#RADUspiješan prijenos Stolova.";
    }

    /**
     * JSON pattern with tag "#UGOLOKACIJE"; the parsed locations replace the lokacije table on the
     * worker thread.
     */
    private void ucitajLokacijeUgostiteljstvo() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevUgostiteljstvo("#UGOLOKACIJE", KreirajZahjevLokacije());
                rez= zapisiJsonLokacije();
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje lokacija stolova sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Same request shape as KreirajZahjevStolovi with only the request code changed.
     */
    private String KreirajZahjevLokacije()
    {
        try {
            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("UGOLOKACIJE");
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);

            Gson gson = new Gson();
            String jsonInString = gson.toJson(zahtjev);
            return jsonInString;
        } catch (Exception e) {
            return "";
        }
    }

    private String zapisiJsonLokacije() {
        String jsonData = rez;

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        if (jsonData == "" || (!jsonData.startsWith("[") && !jsonData.startsWith("{"))) {
            dbHelper.close();
            return "#RADNeispravan format podataka. " + rez;
        }

        try {
            Gson gson = new Gson();
            SifarniciPrijenos sifPrijenos = gson.fromJson(jsonData, SifarniciPrijenos.class);
            if (sifPrijenos.getUspjesno()!=1) {
                dbHelper.close();
                if(sifPrijenos.getUspjesno()==0)
                { return "#RADNema podataka za prijenos."; }
                else
                { return "#RADGreška kod zapisa Lokacija stolova: " + sifPrijenos.getGreska(); }
            }
            // Same guard order as the other JSON loaders: the flag is checked before the table is
            // cleared.
            dbHelper.IzvrsiUpitNoRet("DELETE FROM lokacije ");

            for (Lokacija rd : sifPrijenos.getLokacijeStolova()) {
                dbHelper.ZapisiPodatke(
                        "lokacije",
                        new String[]{ "id", "naziv","aktivan","redosljed"},
                        new String[]{String.valueOf(rd.sifra), rd.naziv, rd.aktivan?"1":"0",String.valueOf(rd.redosljed)});
            }
            // Called only after all location rows were written without an exception.
            LokacijaContent.setContext(this);
        } catch (Exception e) {
            dbHelper.close();
            return "#RADGreška: " + e.getMessage();
        }

        dbHelper.close();
        return "#RADUspiješan prijenos Lokacija stolova.";
    }

    /**
     * JSON pattern with tag "#GRUPEA", sent through posaljiZahtjevWS.
     */
    private void ucitajGrupeArtikala() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevWS("#GRUPEA", KreirajZahjevGrupe());
                rez= zapisiJsonGrupeArtikala();
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje grupa artikala sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    private String KreirajZahjevGrupe()
    {
        try {
            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("GRUPEA");
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);
            // The zaTerminal filter value "1" is sent as a string in the request.
            zahtjev.setZahtjevFilter("zaTerminal", "1");

            Gson gson = new Gson();
            String jsonInString = gson.toJson(zahtjev);
            return jsonInString;
        } catch (Exception e) {
            return "";
        }
    }

    private String zapisiJsonGrupeArtikala() {
        String jsonData = rez;

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        if (jsonData == "" || (!jsonData.startsWith("[") && !jsonData.startsWith("{"))) {
            dbHelper.close();
            return "#RADNeispravan format podataka. " + rez;
        }

        try {
            Gson gson = new Gson();
            SifarniciPrijenos sifPrijenos = gson.fromJson(jsonData, SifarniciPrijenos.class);
            if (sifPrijenos.getUspjesno()!=1) {
                dbHelper.close();
                if(sifPrijenos.getUspjesno()==0)
                { return "#RADNema podataka za prijenos."; }
                    else
                { return "#RADGreška kod zapisa grupa artikala: " + sifPrijenos.getGreska(); }
            }
            dbHelper.IzvrsiUpitNoRet("DELETE FROM grupa_artikala ");

            for (Grupa rd : sifPrijenos.getGrupeArtikala()) {
                dbHelper.ZapisiPodatke(
                        "grupa_artikala",
                        new String[]{"id", "sifra", "naziv", "nad_brupa", "redosljed"},
                        new String[]{String.valueOf(rd.id),String.valueOf(rd.sifra), rd.naziv, String.valueOf(rd.nadgrupa), String.valueOf(rd.redosljed)});
            }
            GrupaContent.setContext(this);
        } catch (Exception e) {
            dbHelper.close();
            return "#RADGreška: " + e.getMessage();
        }

        dbHelper.close();
        return "#RADUspiješan prijenos Grupa artikala.";
    }

    /**
     * JSON pattern with tag "#UGOARTIKLI"; unlike the other JSON writers, its inserts are sent as
     * one batch to IzvrsiTransaction.
     */
    private void ucitajArtikle() {
        //ako je ucitavanje sa servera
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                rez = rserv.posaljiZahtjevUgostiteljstvo("#UGOARTIKLI", KreirajZahjevArtikli());
                rez= zapisiJsonArtikli();
                handler.sendEmptyMessage(0);
            }
        };
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje", "Učitavanje artikala sa servera ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();
    }

    /**
     * Besides the session values and zaTerminal, the warehouse from funkcije.pubSkladiste is sent
     * as a filter, converted with String.valueOf.
     */
    private String KreirajZahjevArtikli()
    {
        try {
            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("UGOARTIKLI");
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);
            zahtjev.setZahtjevFilter("zaTerminal", "1");
            zahtjev.setZahtjevFilter("skladiste", String.valueOf(funkcije.pubSkladiste));

            Gson gson = new Gson();
            String jsonInString = gson.toJson(zahtjev);
            return jsonInString;
        } catch (Exception e) {
            return "";
        }
    }

    private String zapisiJsonArtikli() {
        String jsonData = rez;

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        if (jsonData == "" || (!jsonData.startsWith("[") && !jsonData.startsWith("{"))) {
            dbHelper.close();
            return "#RADNeispravan format podataka. " + rez;
        }

        try {
            Gson gson = new Gson();
            SifarniciPrijenos sifPrijenos = gson.fromJson(jsonData, SifarniciPrijenos.class);
            if (sifPrijenos.getUspjesno()!=1) {
                dbHelper.close();
                if(sifPrijenos.getUspjesno()==0)
                { return "#RADNema podataka za prijenos."; }
                    else
                { return "#RADGreška kod zapisa artikala: " + sifPrijenos.getGreska(); }
            }
            // The DELETE runs on its own before the batch, so it is not part of the
            // IzvrsiTransaction call below.
            dbHelper.IzvrsiUpitNoRet("DELETE FROM artikli ");

            ArrayList<String> upiti=new ArrayList<String>();
            for (Artikl rd : sifPrijenos.getArtikli()) {

                // id, grupa and cijena are concatenated without quotes, so they enter the SQL as
                // their Java string form, for example 2.5 for a price of 2.5. The text fields pass
                // through FormatZaSqlite inside single quotes.
                upiti.add("INSERT INTO artikli(id,artikl, naziv, grupa, cijena, barkod, jmj) VALUES (" +
                        rd.id + "," +
                        "'" + funkcije.FormatZaSqlite(rd.artikl) + "'," +
                        "'" + funkcije.FormatZaSqlite(rd.naziv) + "'," +
                        rd.grupa + "," +
                        rd.cijena + "," +
                        "'" + funkcije.FormatZaSqlite(rd.barcode) + "'," +
                        "'" + funkcije.FormatZaSqlite(rd.jmj) + "'" +
                        ")");
            }
            if (upiti.size() > 0) {
                // On failure, the helper is closed and an error text is returned before
                // ArtikliContent.setContext is reached.
                boolean izv = dbHelper.IzvrsiTransaction(upiti);
                if (izv == false)
                { dbHelper.close(); return "#RADGreška kod zapisa artikala u bazu!"; }
            }
            // Reached after a successful transaction, or when the reply held no articles.
            ArtikliContent.setContext(this);

        } catch (Exception e) {
            dbHelper.close();
            return "#RADGreška: " + e.getMessage();
        }

        dbHelper.close();
        return "#RADUspiješan prijenos Artikala.";
    }

    /**
     * Differs from the other JSON loaders in three ways. The raw reply stays in a local variable
     * and is passed to zapisiSRazno, there is no '[' or '{' format check, and the dialog can be
     * cancelled. A cancelled dialog does not stop the worker, and its result still reaches the
     * handler.
     */
    private void ucitajSRazno(){
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();
                String zahtjevStr = IzradiZahjevRazno();
                String vracenoJson= rserv.posaljiZahtjevWS("#RAZNO", zahtjevStr);
                rez = zapisiSRazno(vracenoJson);
                handler.sendEmptyMessage(0);
            }
        };

        // Any earlier dialog is closed before the shared reference is replaced by the new one.
        if (dialog!=null) dialog.dismiss();
        dialog = ProgressDialog.show(PrijenosCServer.this, "Spajanje",
                "Učitavanje dodatnih šifarnika sa servera ...");
        // Both settings let the user close the dialog by touching outside it or with Back, unlike
        // the other loaders.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        new Thread(runnable).start();
    }

    /**
     * Builds the request with the session values and the filter zaInd = "A", serialised with Gson.
     * Any exception yields "".
     */
    private String IzradiZahjevRazno(){
        try {
            WmZahtjev zahtjev = new WmZahtjev();
            zahtjev.setZahtjevOznaka("RAZNO");
            zahtjev.setKorisnik(funkcije.pubKorisnik);
            zahtjev.setAparatId(funkcije.pubAparatId);
            zahtjev.setPoduzece(funkcije.pubPoduzece);
            zahtjev.setOrgJedinica(funkcije.pubOJ);
            zahtjev.setZahtjevFilter("zaInd", "A");

            Gson gson = new Gson();
            String jsonInString = gson.toJson(zahtjev);
            return jsonInString;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Updates or inserts SRazno rows by id and never deletes, so rows missing from the reply
     * remain. A reply that is not JSON makes Gson throw, which yields "#RADERROR: " plus the
     * exception text. Every result starts with "#RAD", so the handler always shows it as a
     * message.
     */
    private String zapisiSRazno(String jsonData) {
        SifarniciPrijenos sp;
        // This local variable hides the static field; the caller stores the returned text in the
        // static field itself.
        String rez = "#RAD";
        DatabaseHelper dbHelper = new DatabaseHelper(this);

        try {
            Gson gson = new Gson();
            sp = gson.fromJson(jsonData, SifarniciPrijenos.class);
            // An empty list or uspjesno -1 ends early with "Nema podataka." and the server's
            // greska text. The finally block still closes the helper on that early return.
            if(sp.getRazno().size()==0 || sp.getUspjesno()==-1){
                rez +="Nema podataka. "+ funkcije.ReplaceStringNull(sp.getGreska());
                return rez;
            }

            if (sp.getRazno().size() > 0) {
                for (RaznoRed rr : sp.getRazno()) {
                    // id is concatenated into this lookup, while the update below passes it as a
                    // bound argument through "id=?".
                    Cursor curRazno = dbHelper.VratiPodatkeRaw("SELECT id FROM SRazno WHERE id=" + rr.getId());
                    if (curRazno.getCount() > 0) {
                        //ako je Update
                        dbHelper.UpdatePodatke("SRazno",
                                new String[]{"ind", "sifra", "naziv", "text1", "text2"},
                                new String[]{rr.getInd(), rr.getSifra(), rr.getNaziv(), rr.getTekst1(), rr.getTekst2()
                                }, "id=?", new String[]{String.valueOf(rr.getId())});
                    } else {
                        dbHelper.ZapisiPodatke("SRazno", new String[]{"id", "ind", "sifra", "naziv", "text1", "text2"},
                                new String[]{String.valueOf(rr.getId()), rr.getInd(), rr.getSifra(), rr.getNaziv(), rr.getTekst1(), rr.getTekst2()});
                    }
                    curRazno.close();
                }
                // Called only after every row was handled without an exception.
                RaznoContent.setContext(this);
                rez +="Ostali šifarnici su prebačeni!";
            }else{ rez +="Nema podataka ostalih šifarnika!";}

        }catch(Exception ex){
            // Replaces the whole text built so far, so the reply is the error alone, still
            // prefixed with "#RAD".
            rez = "#RADERROR: "+ex.toString();
        } finally {
            // Also runs when the method returns early from inside the try.
            dbHelper.close();
        }
        return rez;
    }

    /**
     * Sends "#01test" with an empty body; the handler shows "Uspješno spajanje!" for a reply
     * beginning "#OK", and the no-connection toast for "#".
     */
    private void provjeriKonekciju() {

        //provjera veze sa serverom
        Runnable runnable = new Runnable() {
            public void run() {
                RequestServer rserv = new RequestServer();

                rez = rserv.posaljiZahtjevWS("#01test", "");
                handler.sendEmptyMessage(0);
            }
        };
        // Shown before the thread starts, like the loaders, so the handler's dismiss call finds
        // it.
        dialog = ProgressDialog.show(PrijenosCServer.this, "Veza", "Spajanje na server ...");
        dialog.setCanceledOnTouchOutside(false);
        new Thread(runnable).start();

    }

}

/*
 * Builds a menu screen with a toolbar and two buttons. Each button only starts another activity
 * and keeps no state of its own. This activity is not finished, so it stays on the back stack
 * beneath the screen it opens.
 */
package hr.talronor.caffebarorders;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Settings menu: device settings (PostavkePromjena) and download of code tables from the server
 * (PrijenosCServer).
 */
public class Parametri extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before the findViewById calls below, because they search the
        // layout it inflates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametri);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar from the layout takes the place of the default action bar, so the title and
        // any menu appear on it.
        setSupportActionBar(toolbar);

        Button btnPostavke = (Button) findViewById(R.id.btnPostavke);
        btnPostavke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Parametri.this, PostavkePromjena.class));
            }
        });

        Button btnPrijenos = (Button) findViewById(R.id.btnPrijenos);
        btnPrijenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Parametri.this, PrijenosCServer.class));
            }
        });
    }
}

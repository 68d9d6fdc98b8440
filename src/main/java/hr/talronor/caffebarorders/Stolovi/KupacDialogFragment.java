/*
 * Shows a dialog for editing the customer name, street, town, floor and phone of the table held in
 * RadniStol.STOL. When the view is created, the dialog sizes itself from the screen, fills the
 * five fields from STOL, and wires a save button and a cancel button. Saving writes the fields
 * back into STOL, marks the table as changed, closes the dialog and passes the table id to the
 * host activity. Cancelling only disables the fields and closes the dialog.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hr.talronor.caffebarorders.R;
import hr.talronor.caffebarorders.funkcije;

public class KupacDialogFragment extends DialogFragment {

    int width;
    int height;
    Context context;
    /**
     * Guards against a double tap on save. It is set just before pokreniZapis runs and cleared
     * again at the end of that method.
     */
    boolean okZapisClicked;
    boolean isTabletLayer;

    int stolId;
    EditText colImePrezime;
    EditText colAdresa;
    EditText colMjesto;
    EditText colKat;
    EditText colTelefon;

    /**
     * pokreniZapis casts the host activity to this interface, and calls it with the saved table's
     * id after dismissing the dialog.
     */
    public interface OnKupacDataChangedListener {
        void OnKupacDataChanged(int stolId);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kupac_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window resizes rather than pans when the keyboard opens, so the fields and buttons
        // stay reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only computes width and height here; they are applied to the window in onResume.
        GetScreenMetrics();
        context = getActivity();
        
        // Requires an arguments bundle; if the key is missing, getInt gives 0.
        stolId = getArguments().getInt("stolId");
        isTabletLayer = getResources().getBoolean(R.bool.twoPaneMode);        
        // Filled once per view; text typed before a pause stays.
        EnableInputFields(view);
        
        FloatingActionButton fabOkZapis = view.findViewById(R.id.fabOkZapis);
        fabOkZapis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!okZapisClicked) {
                    okZapisClicked = true;
                    pokreniZapis();
                }
            }
        });

        FloatingActionButton fabCancelZapis = view.findViewById(R.id.fabCancelZapis);
        fabCancelZapis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are bound above, before any button can be tapped.
                DisableFields();
                dismiss();
            }
        });        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, once the window exists, using the pixel size from
        // GetScreenMetrics.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view goes away, so it is not left open after the dialog
        // closes.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        funkcije.hideSoftKeyboard(getActivity());
        super.onDestroyView();
    }

    private void DisableFields() {
        colImePrezime.setEnabled(false);
        colAdresa.setEnabled(false);
        colMjesto.setEnabled(false);
        colKat.setEnabled(false);
        colTelefon.setEnabled(false);
    }

    /**
     * Reads STOL without a null check, so a table must be set before the dialog is shown.
     */
    private void EnableInputFields(View view) {

        /* === Pocetak: Kupac === */

        colImePrezime = view.findViewById(R.id.colImePrezime);
        colImePrezime.setText(RadniStol.STOL.getKupacImePrezime());

        colAdresa = view.findViewById(R.id.colAdresa);
        colAdresa.setText(RadniStol.STOL.getKupacUlica());

        colMjesto = view.findViewById(R.id.colMjesto);
        colMjesto.setText(RadniStol.STOL.getKupacMjesto());

        colKat = view.findViewById(R.id.colKat);
        colKat.setText(RadniStol.STOL.getKupacKat());

        colTelefon = view.findViewById(R.id.colTelefon);
        colTelefon.setText(RadniStol.STOL.getKupacTelefon());

        /* === Kraj: Kupac === */

    }


    private void pokreniZapis() {

        // With no active table, nothing is written, a toast is shown and the dialog stays open.
        if (RadniStol.STOL != null) {
            RadniStol.STOL.setKupacImePrezime(funkcije.ReplaceStringNull(colImePrezime.getText().toString()));
            RadniStol.STOL.setKupacUlica(funkcije.ReplaceStringNull(colAdresa.getText().toString()));
            RadniStol.STOL.setKupacMjesto(funkcije.ReplaceStringNull(colMjesto.getText().toString()));
            RadniStol.STOL.setKupacKat(funkcije.ReplaceStringNull(colKat.getText().toString()));
            RadniStol.STOL.setKupacTelefon(funkcije.ReplaceStringNull(colTelefon.getText().toString()));
            RadniStol.STOL.setImaPromjena(true);

            DisableFields();
            dismiss();

            // Throws ClassCastException unless the host activity implements
            // OnKupacDataChangedListener.
            OnKupacDataChangedListener onKupacDataChangedListener = (OnKupacDataChangedListener) getActivity();
            onKupacDataChangedListener.OnKupacDataChanged(RadniStol.STOL.getId());

        } else {

            Toast.makeText(getActivity(), "Problem: nema aktivnog stola za unos podataka.", Toast.LENGTH_SHORT).show();
        }     
        
        // Reached on both paths, so a later tap can save again.
        okZapisClicked = false;
    }


    /**
     * Works in dp. In landscape the width is fixed at 420 dp, in portrait it is the full width,
     * and the height is the screen height less 30 dp; each is then scaled back to pixels. Example:
     * 2560x1600 px at density 2 is 1280x800 dp, which is landscape, so the dialog is 840x1540 px.
     */
    private void GetScreenMetrics() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float dpHeight = dm.heightPixels / dm.density;
        float dpWidth = dm.widthPixels / dm.density;

        float density = dm.density;
        float dhPix;
        float dwPix;

        if (dpWidth > dpHeight) {
            dwPix = 420;
        } else
            dwPix = dpWidth;

        dhPix = dpHeight - 30;

        width = (int) (density * dwPix);
        height = (int) (density * dhPix);
    }    
    
}

/*
 * Holds process-wide static settings and small helpers used across the app: rounding and number
 * formatting, string checks, keyboard hiding, a password hash and a reversible string cipher.
 * kriptirajString and dekriptirajString wrap RC41250, an RC4-style stream cipher over windows-1250
 * characters, and add Base64 so the result is printable text. RC41250 calls popuni_set first,
 * which fills the chr1250 table that pronadji_znak searches. The pub fields are not final, so any
 * caller can change them and the change lasts for the process.
 */
package hr.talronor.caffebarorders;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import hr.talronor.caffebarorders.klase.Postavke;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class funkcije {
    /**
     * Index i holds the windows-1250 character for byte i; past 255 the byte cast wraps, so the
     * table repeats.
     */
    static char[] chr1250;
    final static String dpe = "<SECRET_KEY>";
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Reverse lookup from an ASCII character to its position in ALPHABET; characters outside it
     * stay 0.
     */
    private static int[] toInt = new int[128];
    static {
        for(int i=0; i< ALPHABET.length; i++){
            toInt[ALPHABET[i]]= i;
        }
    }
    public static String pubKorisnik = "";
    static int pubKorisnikPartner = 0;
    static int pubKorisnikSkladiste = 0;
    public static int pubPoduzece = 0;
    public static int pubOJ = 0;
    static int pubDanaUnazad = 21;
    static String pubLozinka = "test";
    static String pubGodina = "2018";
    static String pubPodNaziv = "";
    static String pubPodAdresa = "";
    static String pubPodMjesto = "";
    static String pubPodOIB = "";
    static String pubPodDodatno = "";
    static String pubWebServerPrijenos = "http://192.168.98.32/wmservice/wmservis.svc?WSDL";
    static int pubPodVrsta = 1;
    static String radniDir="NETNarucivanje";
    static byte[] podaciIspis = null;
    public static int pubSkladiste = 1;
    public static String pubAparatId = "";
    public static boolean pubDozvoljeniSystemAlert = false;
    public static String pubValuta = "KN";
    static Postavke pubPostavke = new Postavke();

    /**
     * Runs the RC4 key schedule over the key, then XORs each input character's position in chr1250
     * with the next keystream byte. XOR with the same keystream undoes itself, which is how
     * dekriptirajString restores text with the same key.
     */
    public static final String RC41250( String inp, String key) throws UnsupportedEncodingException {
        int j,t;

        popuni_set();
        int[]  S = new int[256];//The Cipher
        int[]  k = new int[256];//Internal Use

        int val;
        String Outp = "";

        for (int i = 0; i <= 255; i++)
        {
            S[i] = i;
        }
        j = 1;
        for (int i = 0; i <= 255; i++)
        {
            // The key is read 1-based and wraps back to 1, so a key of length 3 fills k with
            // characters 1, 2, 3, 1, 2, 3 and so on across all 256 entries.
            j = j > key.length() ? 1 : j;
            val = Integer.valueOf(key.charAt(j - 1)); //asciicode
            val = val < 0 ? 256 + val : val;
            k[i] = (byte) val;
            j = j + 1;
        }
        j = 0;
        for (int i = 0; i <= 255; i++)
        {
            try {
                // Standard schedule step: j = (j + S[i] + k[i]) mod 256, then S[i] and S[j] swap.
                j = (S[i] < 0) ? (256 - S[i] + j + k[i]) % 256 : (S[i] + j + k[i]) % 256;
                t = S[i];
                t = t < 0 ? t + 256 : t;
                S[i] = S[j];
                S[i] = S[i] < 0 ? S[i] + 256 : S[i];
                S[j] = t;
                S[j] = S[j] < 0 ? S[j] + 256 : S[j];
            } catch (Exception e) {
                // a failed step ends the key schedule
                break;
            }
        }
        int i = 0;
        j = 0;
        // A null input runs no steps and returns an empty string.
        for (int X = 1; X <= (inp == null ? 0 : inp.length()); X++)
        {
            try
            {
                i = (i + 1) % 256;
                //CALCULATE j
                j = (S[i] < 0) ? (256 - S[i] + j) % 256 : (S[i] + j) % 256;
                //SWAP S[i], S[j]
                t = S[i];
                S[i] = S[j];
                S[j] = t;
                int Si = S[i];
                int Sj = S[j];
                Si = Si < 0 ? Si + 256 : Si;
                Sj = Sj < 0 ? Sj + 256 : Sj;
                // Keystream index is (S[i] + S[j]) mod 256, as in RC4.
                Si = (Si + (Sj % 256)) % 256;
                int Y = S[Si]; //encryption byte
                int test1 = Y ^ pronadji_znak(inp.charAt(X - 1));
                byte dat = (byte)test1;
                byte[] outByte;
                outByte = new byte[]{
                        dat
                };
                // Each output byte is decoded as windows-1250 on its own and appended.
                Outp+= new String(outByte, "windows-1250");

            }
            catch (Exception e)
            {
            }
        }
        return Outp;
    }
    /**
     * Linear search from index 1; returns the first index holding the character, or 0 when it is
     * absent.
     */
    private static int pronadji_znak(char znak)
    {
        int vrati =0;
        int i =0;
        for (i = 1; i<513; i++)
        {
            if (chr1250[i]==znak)
            {
                vrati=i;
                break;
            }
        }
        return vrati;
    }

    private static void popuni_set() throws UnsupportedEncodingException {
        byte[] aBytes = new byte[513];
        int i =0;
        for (i = 1; i<513; i++)
        {
            aBytes[i] = (byte)i;
        }
        chr1250 = new String(aBytes,"windows-1250").toCharArray();
    }

    /**
     * Reads a signed byte as 0 to 255, e.g. (byte)-1 gives 255.
     */
    public static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    public static double zaokruzi(double broj, int decimale){
        // Going through the decimal string avoids the double's binary expansion, so 2.675 at 2
        // decimals gives 2.68 instead of 2.67.
        BigDecimal bd = new BigDecimal(Double.toString(broj));
        bd = bd.setScale(decimale, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    public static String promjeniTockaZarez(double iznos){
        // Always two decimals and no grouping; any '.' is then swapped for ',', so 1234.5 gives
        // 1234,50.
        NumberFormat formatter = new DecimalFormat("#############0.00");
        String rez = formatter.format(iznos).replace(".",",");
        return rez;
    }

    public static String FormatZaSqlite(String izraz){
        // Doubles single quotes for an SQL string literal: it's becomes it''s.
        return izraz.replace("'", "''");
    }

    public static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s))
            return false;

        // Optional minus, digits, at most one '.' or ',' and at least one digit after it: "-1,5"
        // and ".5" match, while "5." and "1e3" do not.
        Pattern p = Pattern.compile("-?[0-9]*[.,]?[0-9]+");
        Matcher m = p.matcher(s);

        return m.matches();
    }

    /**
     * Croatian locale uses ',' for decimals and '.' for grouping, so 1234.5 at 2 decimals gives
     * 1.234,50, or 1234,50 without grouping. A decimale of 0 or less keeps the locale's default
     * fraction digits.
     */
    public static  String formatHRiznos(double iznos,boolean bezGrupiranja, int decimale){
        Locale localHR = new Locale("hr", "HR");
        NumberFormat numberFormatter = NumberFormat.getNumberInstance(localHR);
        if (decimale > 0){
            numberFormatter.setMaximumFractionDigits(decimale);
            numberFormatter.setMinimumFractionDigits(decimale);
        }
        if (bezGrupiranja){
            numberFormatter.setGroupingUsed(false);
        }

        String rez = numberFormatter.format(iznos);

        return rez;
    }

    public static boolean isNullOrBlank(String s)
    {
        // Whitespace-only strings count as blank.
        return (s==null || s.trim().equals(""));
    }

    public static String ReplaceStringNull(String s){
        // Any other string is returned as it is, not trimmed.
        if (isNullOrBlank(s)){
            return "";
        } else {
            return s;
        }
    }

    /** SHA-256 of the password as hex: the form stored in korisnici.lozinka and compared at log in. */
    public static String hashLozinke(String lozinka){
        try {
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(lozinka.getBytes("UTF-8")))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String kriptirajString(String izraz){
        try {
            // Cipher text is turned into windows-1250 bytes and Base64-encoded with DEFAULT flags,
            // which wrap lines; an encoding error returns an empty string.
            return new String(Base64.encode(RC41250(izraz,"<RC4_KEY>").getBytes("windows-1250"),Base64.DEFAULT),"windows-1250");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String dekriptirajString(String izraz){
        try {
            // Undoes kriptirajString in reverse order: Base64 decode, windows-1250 text, then the
            // same cipher and key.
            return RC41250(new String(Base64.decode(izraz, Base64.DEFAULT), "windows-1250"),"<RC4_KEY>");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String TipImovine(int zaTip){
        String tipImovine = "";
        // Only 0 and 1 have their own labels; any other value maps to "Ostalo".
        switch (zaTip) {
            case 0:
                tipImovine = "Sitni inventar";
                break;
            case 1:
                tipImovine = "Osnovno sredstvo";
                break;
            default:
                tipImovine = "Ostalo";
                break;
        }
        return  tipImovine;
    }

    public static int getAndroidVersion() {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion;
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input method is inactive or no view has focus.
        if (inputMethodManager.isActive()) {
            if (activity.getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    public static String padLeft(String s, int length, String pad)
    {
        // Builds length spaces, drops as many as s is long, replaces the rest with pad and
        // prepends it. For example ("7", 3, "0") gives "007", and an s at least as long as length
        // comes back unchanged.
        return String.format("%1$" + length + "s", "").substring(Math.min(length, s.length())).replace(" ", pad) + s;
    }

    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // A new View stands in when nothing has focus, so the hide call is still made.
        view = view == null ? new View(activity) : view;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboardFrom(Context context, View view) {
        // Failures are logged under the HIDEKEY tag instead of being thrown.
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("HIDEKEY", "hideKeyboardFrom: "+e.getMessage(), e);
        }
    }

}

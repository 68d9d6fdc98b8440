/*
 * Supplies one StoloviPageFragment per location held in LokacijaContent, handing each fragment the
 * location's name under "message" and its sifra under "lokacija" as arguments. The page count
 * comes from LokacijaContent.ITEMS, while the location at a position comes from the values of
 * LokacijaContent.ITEM_MAP, so LokacijaContent.setContext must have filled both before the pager
 * asks. setPrimaryItem records the page now shown so callers can reach it.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import hr.talronor.caffebarorders.content.LokacijaContent;
import hr.talronor.caffebarorders.klase.Lokacija;

import java.util.ArrayList;

//sadrzaj stranice
public class StoloviPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The fragment last passed to setPrimaryItem, which is the page now shown; it stays null until
     * the pager first calls setPrimaryItem.
     */
    private StoloviPageFragment mCurrentFragment;

    public StoloviPageFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public StoloviPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    //vrati fragment sa stolovima za lokaciju na poziciji
    @Override
    public Fragment getItem(int position) {
        // Copies the map values into a new list on each call and indexes it in the HashMap's
        // iteration order, which need not match the name order of ITEMS; the position must be
        // below the map's size or get throws.
        Lokacija lok = new ArrayList<>(LokacijaContent.ITEM_MAP.values()).get(position);
        StoloviPageFragment frag = new StoloviPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", lok.naziv);
        bundle.putInt("lokacija", lok.sifra);
        frag.setArguments(bundle);
        return frag;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Compares references, so the field changes only when another page becomes primary; the
        // cast holds because getItem creates only StoloviPageFragment objects.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((StoloviPageFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
    //vrati broj lokacija u listi
    @Override
    public int getCount() {
        return LokacijaContent.ITEMS.size();
    }
    //vrati naziv stranice
    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same lookup as getItem, so the title matches the fragment at the same position.
        Lokacija lok = new ArrayList<>(LokacijaContent.ITEM_MAP.values()).get(position);
        return lok.naziv;
    }

}

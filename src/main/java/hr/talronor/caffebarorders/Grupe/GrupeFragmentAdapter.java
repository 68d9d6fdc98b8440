/*
 * Supplies a ViewPager with one GrupaPageFragment per group of the chosen category, in the
 * iteration order of GrupaContent.GRUPE.get(kategorija); each page receives its group's sifra
 * under "grupa", which the page reads to pick its articles.
 */
package hr.talronor.caffebarorders.Grupe;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import hr.talronor.caffebarorders.content.GrupaContent;
import hr.talronor.caffebarorders.klase.Grupa;

import java.util.ArrayList;

public class GrupeFragmentAdapter extends FragmentStatePagerAdapter {

    int kategorija = 0;

    public GrupeFragmentAdapter(FragmentManager fm,int kategorija) {
        super(fm);
        this.kategorija = kategorija;
    }

    @Override
    public Fragment getItem(int position) {
        // The category's groups are copied into a list for index access, so position i is the i-th
        // group in iteration order, the same order in which GrupePagerFragment fills its spinner.
        Grupa g = new ArrayList<Grupa>(GrupaContent.GRUPE.get(kategorija)).get(position);

        GrupaPageFragment grupaPageFragment = new GrupaPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", "Grupa " + g.naziv );
        bundle.putInt("grupa", g.sifra);
        grupaPageFragment.setArguments(bundle);

        return grupaPageFragment;

    }

    @Override
    public int getCount() {
        return GrupaContent.GRUPE.get(this.kategorija).size()  ;
    }
}

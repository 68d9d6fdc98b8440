/*
 * Hosts a ViewPager whose pages come from StoloviPagerAdapter. It offers a refresh that fetches
 * one location's tables on a worker thread and then, on the main thread, tells the chosen page to
 * reload. The adapter exists only after onCreateView, so startStoloviRefresh needs the view to
 * have been created first.
 */
package hr.talronor.caffebarorders.Stolovi;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import hr.talronor.caffebarorders.R;

/**
 * Tables of every location, one page (StoloviPageFragment) per location.
 */
public class StoloviPagerFragment extends Fragment {

    private StoloviPagerAdapter stoloviPagerAdapter;

    public StoloviPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stolovi_pager, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager ties the pages' lifetime to this fragment rather than to the
        // activity.
        stoloviPagerAdapter = new StoloviPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(stoloviPagerAdapter);
        return view;
    }

    /**
     * Brings the state of the tables of the page on screen from the server (off the UI thread),
     * then reloads that page.
     */
    public void startStoloviRefresh() {
        // The page is taken once, before the thread starts, so the page refreshed is this one even
        // if the user swipes during the download. If no page is shown yet, nothing is fetched.
        final StoloviPageFragment stranica = stoloviPagerAdapter.getCurrentFragment();
        if (stranica == null)
            return;
        final StoloviAkcija stoloviAkcija = new StoloviAkcija(getActivity());
        // A Handler on the main looper brings the reload back to the UI thread, because the fetch
        // below runs on a plain thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                stoloviAkcija.DohvatiStoloveSaServera(stranica.lokacija);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have been detached while the download ran, and isAdded
                        // skips the reload in that case.
                        if (stranica.isAdded())
                            stranica.startLokacijaRefresh();
                    }
                });
            }
        }).start();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

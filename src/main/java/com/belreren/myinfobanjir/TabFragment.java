/*
 * Builds the tab screen by attaching a FragmentPagerAdapter over the child fragment manager to the
 * ViewPager and linking the TabLayout, which takes its labels from getPageTitle. Page count and
 * titles come from TAB_TITLES, while getItem maps positions to fragments, so the two must stay in
 * the same order.
 */
package com.belreren.myinfobanjir;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Main screen tabs: map, alerts, forecast summaries and the preferred stations' updates, each a
 * page of a ViewPager held by this fragment's child fragment manager.
 */
public class TabFragment extends Fragment
{
    /**
     * Index i is the title of the page that getItem builds for position i, and the array length
     * sets the page count.
     */
    private static final int[] TAB_TITLES = {R.string.tab_map, R.string.tab_alerts,
            R.string.tab_forecast, R.string.tab_station_updates};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tab_layout, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The child fragment manager keeps the page fragments nested inside this fragment rather
        // than in the activity.
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return view;
    }

    private class TabAdapter extends FragmentPagerAdapter
    {
        TabAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Called only when no fragment exists yet for a position; fragments already made are
            // kept by the adapter. Position 3 and any higher position fall to the default.
            switch (position)
            {
                case 0: return new FloodMapFragment();
                case 1: return new AlertForecastFragment();
                case 2: return new ForecastInformationFragment();
                default: return new StationUpdateFragment();
            }
        }

        @Override
        public int getCount()
        {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getString(TAB_TITLES[position]);
        }
    }
}
